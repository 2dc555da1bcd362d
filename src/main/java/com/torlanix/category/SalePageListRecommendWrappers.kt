package com.torlanix.category

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper

/** A recommendation result for a sale page list block: its products, title and copyright line. */
class SalePageListRecommendResult(
    val products: List<ProductCardEntity> = emptyList(),
    val title: String = "",
    val copyRight: String = "",
)

/** Where recommendation A goes in the list: before row [firstRow], then every [rowInterval] rows (-1: no repeats). */
class RecommendPositionSetting(val firstRow: Int = 0, val rowInterval: Int = -1)

/** Recommendation block A (between product rows). */
class SalePageListRecommendProductAWrapper(
    var data: SalePageListRecommendResult,
    var isLoading: Boolean = false,
    val positionSetting: RecommendPositionSetting = RecommendPositionSetting(),
) {
    val recommendResult: RecommendProductWrapper get() = RecommendProductWrapper(data.products)
}

/** Recommendation block B (under the list); [isLoadMore] for a further page. */
class SalePageListRecommendProductBWrapper(
    var data: SalePageListRecommendResult,
    var isLoading: Boolean = false,
    val isLoadMore: Boolean = false,
) {
    val recommendResult: RecommendProductWrapper get() = RecommendProductWrapper(data.products)
}

/** Recommendation block C (the bar on top of the list). */
class SalePageListRecommendProductCWrapper(var data: SalePageListRecommendResult, var isLoading: Boolean = false) {
    val recommendResult: RecommendProductWrapper get() = RecommendProductWrapper(data.products)
}
