package com.torlanix.floatingtoolbox.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.floatingtoolbox.view.FloatingToolbox

/**
 * Follows a page's scroll position and shows the toolbox's go-top button once the page is scrolled
 * down by more than half a screen; back above that, the button hides.
 */
class ScrollDetector(private val floatingToolbox: FloatingToolbox) {
    private var attachedView: View? = null

    /** Follows a RecyclerView through its scroll offset, any other view through its scrollY. */
    fun attachScrollableView(view: View) {
        if (view === attachedView) return
        attachedView = view
        if (view is RecyclerView) {
            view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    onScroll(recyclerView.computeVerticalScrollOffset())
                }
            })
        } else {
            view.setOnScrollChangeListener { _, _, scrollY, _, _ -> onScroll(scrollY) }
        }
    }

    /** scrollY: the page's vertical scroll position in px (0 at the top). */
    fun onScroll(scrollY: Int) {
        floatingToolbox.setGoTopVisible(scrollY > floatingToolbox.resources.displayMetrics.heightPixels / 2)
    }
}
