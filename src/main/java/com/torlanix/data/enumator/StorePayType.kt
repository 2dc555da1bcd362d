package com.torlanix.data.enumator

/** Paying when collecting at a convenience store (PayType.StorePay); [value] is the API's name. */
enum class StorePayType(val value: String) {
    Family("Family"), OKmart("OKmart"), HiLife("HiLife"),
}
