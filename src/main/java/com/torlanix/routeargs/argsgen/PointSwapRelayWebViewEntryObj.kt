package com.torlanix.routeargs.argsgen

/**
 * Route entry of the point swap page. The first commit has no fragment of its own for it and its
 * caller passes no URL, so the plain web fragment opens empty.
 */
object PointSwapRelayWebViewEntryObj {
    val key: String = "com.torlanix.web.WebViewWithControlsFragment"
}
