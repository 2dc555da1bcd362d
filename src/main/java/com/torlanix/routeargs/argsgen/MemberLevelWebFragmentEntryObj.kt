package com.torlanix.routeargs.argsgen

/**
 * Route entry of the member-level page, the shop's VIP level web page. The app has no fragment of
 * its own for it: the plain web fragment shows the URL that MemberLevelWebFragmentArgs gives.
 */
object MemberLevelWebFragmentEntryObj {
    val key: String = "com.torlanix.web.WebViewWithControlsFragment"
}
