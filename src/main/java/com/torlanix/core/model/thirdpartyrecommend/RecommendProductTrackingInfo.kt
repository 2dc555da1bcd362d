package com.torlanix.core.model.thirdpartyrecommend

/** What a click on a recommended product reports. */
data class RecommendProductTrackingInfo(val recommendationId: String? = null)
