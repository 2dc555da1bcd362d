package com.torlanix.routeargs.argsgen

/** Route entry of the order detail page: the plain web fragment shows MyTradesDetailFragmentArgs' URL. */
object MyTradesDetailV2EntryObj {
    val key: String = "com.torlanix.web.WebViewWithControlsFragment"
}
