package com.torlanix.category

/** Sort orders of a sale page list; orderType is the value the API takes. */
enum class OrderByEnum(val orderType: String) {
    CURATOR("Curator"),
    PRICE_DESC("PriceDesc"),
    PRICE_ASC("PriceAsc"),
    LATEST("Newest"),
    POPULARITY_VIEW("PageView"),
    SALES("Sales"),
}
