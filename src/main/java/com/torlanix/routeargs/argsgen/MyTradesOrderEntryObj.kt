package com.torlanix.routeargs.argsgen

/** Route entry of the member's orders: the trades history web page on its first tab. */
object MyTradesOrderEntryObj {
    val key: String = "com.torlanix.web.TradesHistoryWebFragment"
}
