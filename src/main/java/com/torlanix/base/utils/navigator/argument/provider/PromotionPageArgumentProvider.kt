package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

/**
 * The extras of the promotion (promotion engine) page: the promotion id (the key the router's
 * promotion-engine URL puts) and whether the page shows a back button.
 */
class PromotionPageArgumentProvider(private val extras: Bundle?) {
    fun getPromotionId(defaultValue: Int): Int = extras?.getInt(PROMOTION_ID, defaultValue) ?: defaultValue

    fun getShowBackButton(defaultValue: Boolean): Boolean = extras?.getBoolean(SHOW_BACK_BUTTON, defaultValue) ?: defaultValue

    /** A classic (not promotion-engine) promotion: the page shows the legacy (v2) detail. */
    fun isLegacyPromotion(): Boolean = extras?.getBoolean(IS_LEGACY_PROMOTION) ?: false

    class BundleBuilder {
        private val bundle = Bundle()
        fun setPromotionId(promotionId: Int) = apply { bundle.putInt(PROMOTION_ID, promotionId) }
        /** Opened from the cart: the page shows a back button (and runs in cart mode). */
        fun setIsShoppingCart(isShoppingCart: Boolean) = apply { bundle.putBoolean(SHOW_BACK_BUTTON, isShoppingCart) }
        fun setIsLegacyPromotion(isLegacy: Boolean) = apply { bundle.putBoolean(IS_LEGACY_PROMOTION, isLegacy) }
        fun build(): Bundle = bundle
    }

    companion object {
        const val PROMOTION_ID = "com.torlanix.extra.promotionId"
        const val SHOW_BACK_BUTTON = "com.torlanix.extra.showBackButton"
        const val IS_LEGACY_PROMOTION = "com.torlanix.extra.isLegacyPromotion"
    }
}
