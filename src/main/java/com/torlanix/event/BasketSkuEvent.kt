package com.torlanix.event

import java.math.BigDecimal

/** A SKU chosen in the SKU dialog for the promotion basket (sticky on the EventBus). */
data class BasketSkuEvent(
    val salePageId: Long,
    val skuId: Long,
    val qty: Int,
    val skuPropertyName: String,
    val price: BigDecimal,
    val title: String,
    val pairsPoints: Int? = null,
    val pairsPrice: BigDecimal? = null,
    val pointsPayId: Long? = null,
)
