package com.torlanix.core.model.thirdpartyrecommend

/** Products a recommendation service returned (the product cards, ProductCardEntity, in the UI). */
data class RecommendProductWrapper(
    val products: List<Any> = emptyList(),
    /** The block's title, the service's notice, and what a click reports. */
    val title: String = "",
    val copyRight: String = "",
    val tracking: RecommendProductTrackingInfo = RecommendProductTrackingInfo(),
)
