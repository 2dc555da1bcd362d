package com.torlanix.routeargs.argsgen

/** Route entry of the shop's store (location) list. */
object O2OLocationListFragmentEntryObj {
    val key: String = "com.torlanix.o2o.O2OLocationListFragment"
}
