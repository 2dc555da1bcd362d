package com.torlanix.base.views.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A pull-to-refresh layout whose pull starts only once the given scrolling child is at its top. */
class NySwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private var scrollableChild: View? = null

    fun setScrollableChild(view: View?) {
        scrollableChild = view
    }

    override fun canChildScrollUp(): Boolean = scrollableChild?.canScrollVertically(-1) ?: super.canChildScrollUp()
}
