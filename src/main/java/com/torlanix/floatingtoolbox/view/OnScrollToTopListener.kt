package com.torlanix.floatingtoolbox.view

/** Scrolls a page back to its top, e.g. when the toolbox's go-top button is tapped. */
interface OnScrollToTopListener {
    fun onScrollToTop()
}
