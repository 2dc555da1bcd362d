package com.torlanix.floatingtoolbox.view

import android.view.View

/** A page whose scrolling view a host's ScrollDetector can follow. */
interface ScrollableFragment {
    fun getScrollableView(): View?
}
