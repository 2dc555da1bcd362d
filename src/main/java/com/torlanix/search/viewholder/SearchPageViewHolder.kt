package com.torlanix.search.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the search panel (SearchPageAdapter), bound to one wrapper. */
abstract class SearchPageViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindData(data: T, position: Int)
}
