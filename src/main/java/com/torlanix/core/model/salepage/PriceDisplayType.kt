package com.torlanix.core.model.salepage

/** How a sale page shows its price; raw is the server's text. */
enum class PriceDisplayType(val raw: String) {
    Price("Price"),
    PointPay("PointPay"),
}
