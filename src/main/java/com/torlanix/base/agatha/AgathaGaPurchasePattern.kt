package com.torlanix.base.agatha

/** How a purchase reached the app, as AppProxyLogger.logPurchase records it. */
enum class AgathaGaPurchasePattern(val value: String) {
    /** The pay-finish page's TradesOrderCode cookie. */
    TradesOrderCodeCookie("TradesOrderCodeCookie"),

    /** The page called sendPurchaseEvent (before the app checks it). */
    JsInterfaceStart("JsInterfaceStart"),

    /** The page's sendPurchaseEvent, tracked on the pay-finish page. */
    JsInterface("JsInterface"),
}
