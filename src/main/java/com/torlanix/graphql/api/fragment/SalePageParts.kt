package com.torlanix.graphql.api.fragment

/** A points-pay pair as the GraphQL sale page queries give it. */
data class PointsPayPair(val pairsPoints: Int? = null, val pairsPrice: Double? = null)

/** A list entry holding the DisplayTag fragment. */
data class DisplayTagItem(val displayTag: DisplayTag? = null)

/** A list entry holding the PromotionPrice fragment. */
data class PromotionPriceItem(val promotionPrice: PromotionPrice? = null)
