package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

/**
 * The extras of the promotion (promotion engine) page: the promotion id (the key the router's
 * promotion-engine URL puts) and whether the page shows a back button.
 */
class PromotionPageArgumentProvider(private val extras: Bundle?) {
    fun getPromotionId(defaultValue: Int): Int = extras?.getInt(PROMOTION_ID, defaultValue) ?: defaultValue

    fun getShowBackButton(defaultValue: Boolean): Boolean = extras?.getBoolean(SHOW_BACK_BUTTON, defaultValue) ?: defaultValue

    companion object {
        const val PROMOTION_ID = "com.torlanix.extra.promotionId"
        const val SHOW_BACK_BUTTON = "com.torlanix.extra.showBackButton"
    }
}
