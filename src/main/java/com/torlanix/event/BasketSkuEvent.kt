package com.torlanix.event

import java.math.BigDecimal

/** A SKU chosen in the SKU dialog for the promotion basket (sticky on the EventBus). */
data class BasketSkuEvent(
    val salePageId: Long,
    @JvmField val skuId: Long,
    @JvmField val qty: Int,
    @JvmField val skuPropertyName: String,
    @JvmField val price: BigDecimal,
    val title: String,
    val pairsPoints: Int? = null,
    val pairsPrice: BigDecimal? = null,
    val pointsPayId: Long? = null,
)
