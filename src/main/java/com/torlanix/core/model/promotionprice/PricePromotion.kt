package com.torlanix.core.model.promotionprice

import java.math.BigDecimal

/** A promotion that lowers a card's price while it runs (times are epoch milliseconds). */
data class PricePromotion(
    val promotionId: Long = 0,
    val label: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val startTime: Long = 0,
    val endTime: Long = Long.MAX_VALUE,
    val memberCollectionIds: List<String> = emptyList(),
)
