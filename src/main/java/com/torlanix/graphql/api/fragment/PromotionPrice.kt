package com.torlanix.graphql.api.fragment

/** GraphQL fragment PromotionPrice: a price promotion, times in epoch milliseconds (REST models read the same shape). */
data class PromotionPrice(
    val promotionId: Long? = null,
    val label: String? = null,
    val price: Double? = null,
    val startDateTime: Long? = null,
    val endDateTime: Long? = null,
    val memberCollectionIds: List<String>? = null,
)
