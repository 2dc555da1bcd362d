package com.torlanix.floatingtoolbox.view

/** Scrolls a page back to its top, e.g. when the toolbox's go-top button is tapped. */
interface OnScrollToTopListener {
    /** Pages override onScrollToTop or scrollToTop (the toolbox calls onScrollToTop). */
    fun onScrollToTop() = scrollToTop()

    fun scrollToTop() {}
}
