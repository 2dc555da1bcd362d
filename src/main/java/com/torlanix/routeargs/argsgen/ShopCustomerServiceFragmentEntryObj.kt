package com.torlanix.routeargs.argsgen

/** Route entry of the shop's customer service page (ShopCustomerServiceFragment sets its URL and title). */
object ShopCustomerServiceFragmentEntryObj {
    val key: String = "com.torlanix.web.ShopCustomerServiceFragment"
}
