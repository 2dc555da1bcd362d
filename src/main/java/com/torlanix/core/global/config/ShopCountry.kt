package com.torlanix.core.global.config

/** The country a shop sells in, known from its currency ("TWD" is Taiwan). */
class ShopCountry(val currency: String) {
    fun isTaiwan(): Boolean = currency == "TWD"
}
