package com.torlanix.data.model.shoppingcart.v4

/** The kinds of promotion a cart line can be tagged with, by the names the cart API uses. */
enum class PromotionTypeDef {
    TotalPrice, TotalQty, TotalPriceFreeGift, ReachQty, PromotionEngine, Unknown;

    companion object {
        @JvmStatic
        fun from(name: String?): PromotionTypeDef = entries.firstOrNull { it.name == name } ?: Unknown
    }
}
