package com.torlanix.data.model.shoppingcart.v4

/** How a delivery type charges shipping: free, free over a price, or a fixed fee. */
enum class FeeTypeDef(val value: String) {
    Free("Free"),
    OverPrice("OverPrice"),
    Fixed("Fixed");

    companion object {
        /** The fee type named by the server; an unknown or missing name counts as a fixed fee. */
        @JvmStatic
        fun from(value: String?): FeeTypeDef = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: Fixed
    }
}
