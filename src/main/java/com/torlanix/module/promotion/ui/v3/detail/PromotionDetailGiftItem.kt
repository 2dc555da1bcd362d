package com.torlanix.module.promotion.ui.v3.detail

/** A gift the promotion gives. */
data class PromotionDetailGiftItem(val title: String, val imageUrl: String = "")
