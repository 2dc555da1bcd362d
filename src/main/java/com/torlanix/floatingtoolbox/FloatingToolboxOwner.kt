package com.torlanix.floatingtoolbox

/** A page with its own floating toolbox, which its host asks to refresh when the page is shown. */
interface FloatingToolboxOwner {
    fun refreshFloatingToolbox() {}

    /** Hides the page's toolbox (a page without one does nothing). */
    fun hideFloatingToolbox() {}
}
