package com.torlanix.routeargs.argsgen

/** Route entry of the shop's customer service page (the shop's web page in the plain web fragment). */
object ShopCustomerServiceFragmentEntryObj {
    val key: String = "com.torlanix.web.WebViewWithControlsFragment"
}
