package com.torlanix.data.bffmodel.promotion

import com.torlanix.core.model.date.NyTimestamp

/** A promotion shown on a shop category: its rules and period; [type] says what [content] is (Url, ImageUrl, Html). */
class ShopCategoryPromotion(
    val promotionId: Int = 0,
    val name: String? = null,
    val type: String? = null,
    val content: String? = null,
    val rules: List<String> = emptyList(),
    val startDateTime: NyTimestamp = NyTimestamp(0),
    val endDateTime: NyTimestamp = NyTimestamp(0),
    val isPromotionEngine: Boolean = false,
)
