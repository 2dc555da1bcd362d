package com.torlanix.thirdpartyrecommend.ui

/** How a recommendation block is drawn: spacing (dp) between and around cards, cards per row, and background (ARGB; null for white). */
data class RecommendCustomUISetting(
    val itemSpacing: Int = 8,
    val columnCount: Int = 2,
    val backgroundColor: Int? = null,
)
