/*
 * Reads a promotion id, a nested data bundle and a cart flag from a page's extras. BundleBuilder
 * writes the same three companion keys, so a bundle built with it reads back through a provider
 * wrapping it.
 */
package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

/** The extras of the promotion detail-info page: promotion id, cart mode and a bundle of data. */
class PromotionDetailInfoArgumentProvider(private val extras: Bundle?) {
    /**
     * getInt gives 0 for a missing key, so the containsKey check makes an absent id null instead
     * of 0.
     */
    val promotionId: Int? get() = extras?.takeIf { it.containsKey(PROMOTION_ID) }?.getInt(PROMOTION_ID)
    val bundle: Bundle? get() = extras?.getBundle(BUNDLE)
    val isShoppingCart: Boolean get() = extras?.getBoolean(IS_SHOPPING_CART) ?: false

    class BundleBuilder {
        private val bundle = Bundle()
        fun setPromotionId(promotionId: Int) = apply { bundle.putInt(PROMOTION_ID, promotionId) }
        fun setBundle(data: Bundle) = apply { bundle.putBundle(BUNDLE, data) }
        fun setIsShoppingCart(isShoppingCart: Boolean) = apply { bundle.putBoolean(IS_SHOPPING_CART, isShoppingCart) }
        /**
         * Returns the builder's own Bundle, so any later setter call on this builder changes it as
         * well.
         */
        fun build(): Bundle = bundle
    }

    companion object {
        private const val PROMOTION_ID = "com.torlanix.promotiondetailinfo.promotionid"
        private const val BUNDLE = "com.torlanix.promotiondetailinfo.bundle"
        private const val IS_SHOPPING_CART = "com.torlanix.promotiondetailinfo.isshoppingcart"
    }
}
