package com.torlanix.data.enumator

/** Paying when collecting at a convenience store (PayType.StorePay); [value] is the API's name. */
enum class StorePayType(val value: String) {
    Family("Family"), OKmart("OKmart"), HiLife("HiLife"),
;

    companion object {
        /** null for a name that is not listed. */
        @JvmStatic
        fun from(value: String?): StorePayType? = entries.firstOrNull { it.value == value }
    }
}
