package com.torlanix.category

import com.torlanix.base.enumator.IOrderByEnum

/** Sort orders of a sale page list; orderType is the value the API takes. */
enum class OrderByEnum(override val orderType: String) : IOrderByEnum {
    CURATOR("Curator"),
    PRICE_DESC("PriceDesc"),
    PRICE_ASC("PriceAsc"),
    LATEST("Newest"),
    POPULARITY_VIEW("PageView"),
    SALES("Sales");

    /** The name the order sheet and the order button show. */
    override val resourceId: Int
        get() = when (this) {
            CURATOR -> com.torlanix.R.string.order_by_curator
            PRICE_DESC -> com.torlanix.R.string.order_by_price_desc
            PRICE_ASC -> com.torlanix.R.string.order_by_price_asc
            LATEST -> com.torlanix.R.string.order_by_latest
            POPULARITY_VIEW -> com.torlanix.R.string.order_by_popularity
            SALES -> com.torlanix.R.string.order_by_sales
        }

    companion object {
        /** The order whose API value is [orderType], or null. */
        @JvmStatic
        fun getByOrderType(orderType: String?): OrderByEnum? = entries.firstOrNull { it.orderType.equals(orderType, true) }
    }
}
