package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** A store gallery picture: full width, its height following the picture's aspect ratio. */
class O2OShopInfoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        adjustViewBounds = true
        scaleType = ScaleType.FIT_CENTER
    }
}
