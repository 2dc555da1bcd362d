package com.torlanix.thirdpartyrecommend

/** How a recommendation block lays out its products. */
enum class RecommendProductType { Grid }
