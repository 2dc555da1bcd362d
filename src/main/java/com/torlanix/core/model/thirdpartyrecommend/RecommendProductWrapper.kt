package com.torlanix.core.model.thirdpartyrecommend

/** Products a recommendation service returned (the product cards, ProductCardEntity, in the UI). */
data class RecommendProductWrapper(val products: List<Any> = emptyList())
