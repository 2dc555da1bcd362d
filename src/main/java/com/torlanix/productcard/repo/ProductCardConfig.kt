/*
 * Reads two flags from NyConfigV2 on every call, with no caching, and combines them into a
 * ProductCardStyle. Every style getter here returns that same getCardStyle result.
 */
package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2

/** The shop's product-card settings (price order, card style) from its main config. */
class ProductCardConfig(@Suppress("unused") private val context: Context) {

    fun isPriceFirst(): Boolean = NyConfigV2.isProductCardPriceFirst()

    fun isFeatureEnabled(): Boolean = NyConfigV2.isProductCardAddToCartEnabled()

    /**
     * isPriceFirst becomes isPriceFirst, and isFeatureEnabled becomes isShowAddToCart.
     */
    fun getCardStyle(): ProductCardStyle = ProductCardStyle(isPriceFirst(), isFeatureEnabled())

    fun getCardSetting(): ProductCardStyle = getCardStyle()

    fun getLimitConfig(): ProductCardStyle = getCardStyle()

    fun build(): ProductCardStyle = getCardStyle()

    fun config(): ProductCardStyle = getCardStyle()

    companion object {
        // Returns a new instance on each call.
        @JvmStatic
        fun getInstance(context: Context) = ProductCardConfig(context)
    }
}

/** isShowAddToCart: cards show the add-to-cart button. */
data class ProductCardStyle(val isPriceFirst: Boolean, val isShowAddToCart: Boolean)
