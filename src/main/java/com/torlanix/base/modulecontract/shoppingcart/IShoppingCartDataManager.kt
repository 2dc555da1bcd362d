package com.torlanix.base.modulecontract.shoppingcart

import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4

/** Holds the cart the screens of one cart visit share, and the choices made on it before checkout. */
interface IShoppingCartDataManager {
    /** Where the held cart came from: the server, or changes made locally to it. */
    enum class ShoppingCartRefreshStatus { FromApi, FromJson }

    fun getShoppingCart(): ShoppingCartV4?
    fun setShoppingCart(shoppingCartV4: ShoppingCartV4?)
    fun getRefreshStatus(): ShoppingCartRefreshStatus
    fun setRefreshStatus(status: ShoppingCartRefreshStatus)
    /** Picks the shipping type group at [position]. */
    fun selectPosition(position: Int)
    fun selectDeliveryType(deliveryTypeId: Int)
    fun selectPromotion(position: Int, selectedPromotionId: Long)
    /** The payment channel chosen for checkout. */
    fun setChannel(channel: String)
    /** The cart to check out, with the choices made; null before a cart is loaded. */
    fun getCheckoutPayload(): ShoppingCartV4?
}
