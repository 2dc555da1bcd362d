package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The sale page list's RecyclerView, whose adapter switches between the large, grid and list layouts. */
class TripleLayoutRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    /** The bar over the list (order, filter, layout buttons); the list starts below it. */
    private var tabBar: android.view.View? = null

    /** The list's first row sits under a header (the count bar), so it is offset like the tab bar. */
    var hasHeaderPicture = false
        private set

    fun setTabBar(bar: android.view.View) {
        tabBar = bar
    }

    fun setHasHeaderPicture(has: Boolean) {
        hasHeaderPicture = has
    }

    /** Cards a row: 2 for the grid, 1 for the large and list layouts. */
    fun setViewSpan(span: Int) {
        (layoutManager as? androidx.recyclerview.widget.GridLayoutManager)?.spanCount = span
    }
}
