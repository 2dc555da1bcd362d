package com.torlanix.module.promotion.ui.v2

/** What a classic promotion covers: listed sale pages, or every product of the shop. */
enum class PromotionTargetType {
    PromotionSalePage, Shop
}
