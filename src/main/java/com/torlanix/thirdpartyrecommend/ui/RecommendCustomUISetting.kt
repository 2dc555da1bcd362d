package com.torlanix.thirdpartyrecommend.ui

/** How a recommendation block is drawn: spacing (dp) between and around cards, cards per row, and background (ARGB; null for white). */
data class RecommendCustomUISetting(
    val itemSpacing: Int = 8,
    val columnCount: Int = 2,
    val backgroundColor: Int? = null,
    /** The block's title, its padding (dp) and the recommendation service's notice under it. */
    val title: String? = null,
    val paddingTop: Int = 0,
    val paddingHorizontal: Int = 0,
    val copyRight: CopyRight? = null,
) {
    data class CopyRight(val text: String?)
}
