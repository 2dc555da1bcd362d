package com.torlanix.category

import com.torlanix.base.enumator.IOrderByEnum

/** Sort orders of search results; orderType is the value the API takes. */
enum class SearchOrderByEnum(override val orderType: String) : IOrderByEnum {
    RELATIVITY("Relativity"),
    PRICE_DESC("PriceDesc"),
    PRICE_ASC("PriceAsc"),
    LATEST("Newest"),
    SALES("Sales");

    /** The name the order sheet and the order button show. */
    override val resourceId: Int
        get() = when (this) {
            RELATIVITY -> com.torlanix.R.string.order_by_relativity
            PRICE_DESC -> com.torlanix.R.string.order_by_price_desc
            PRICE_ASC -> com.torlanix.R.string.order_by_price_asc
            LATEST -> com.torlanix.R.string.order_by_latest
            SALES -> com.torlanix.R.string.order_by_sales
        }

    companion object {
        /** The order results come in until the shopper picks one: by relevance. */
        @JvmField
        val DEFAULT = RELATIVITY
    }
}
