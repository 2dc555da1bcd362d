package com.torlanix.routeargs.argsgen

/** Route entry of the virtual product pages (no route of it is registered in the first commit). */
object VirtualProductEntryObj {
    val key: String = "VirtualProductEntry"
}
