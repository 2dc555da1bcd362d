package com.torlanix.routeargs.argsgen

/** Route entry of the store stock query of a sale page. */
object StoreStockQueryFragmentEntryObj {
    val key: String = "com.torlanix.storestock.StoreStockQueryFragment"
}
