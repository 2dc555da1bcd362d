package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The sale page list's RecyclerView, whose adapter switches between the large, grid and list layouts. */
class TripleLayoutRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
