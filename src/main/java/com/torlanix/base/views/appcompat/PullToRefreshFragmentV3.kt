package com.torlanix.base.views.appcompat

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.base.utils.ui.CmsColor

/** A fragment with a pull-to-refresh layout; a pull calls [onRefresh]. */
abstract class PullToRefreshFragmentV3 : RetrofitActionBarFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    // Its own JVM name, so a page may keep a property named swipeRefreshLayout of its own.
    @JvmName("currentSwipeRefreshLayout")
    fun getSwipeRefreshLayout(): SwipeRefreshLayout? = swipeRefreshLayout

    fun setSwipeRefreshLayout(layout: SwipeRefreshLayout?) {
        swipeRefreshLayout = layout
    }

    /** A new pull-to-refresh layout for the page; it becomes this page's layout. */
    fun createSwipeRefreshLayout(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?): android.view.ViewGroup =
        com.torlanix.base.views.custom.NySwipeRefreshLayout(inflater.context).also { swipeRefreshLayout = it }

    /** Ends the spinner of a pull. */
    fun stopRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
    }

    open fun setupRefreshLayout() = setupSwipeRefreshLayout()

    /** Connects the layout to [onRefresh] and gives its spinner the theme colour. */
    fun setupSwipeRefreshLayout() {
        swipeRefreshLayout?.apply {
            setOnRefreshListener(this@PullToRefreshFragmentV3)
            setColorSchemeColors(CmsColor.getInstance().getThemeColor())
        }
    }
}
