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
    /** The shipping types the shop offers (its checkout settings); a new list clears the choices made. */
    fun setShippingTypeList(shippingTypeList: List<String>)
    /** Picks the shipping type at [position] of that list. */
    fun selectPosition(position: Int)
    /** Picks a delivery type of the chosen shipping type, by its id. */
    fun selectDeliveryType(deliveryTypeId: Int)
    /** Picks the pay promotion [selectedPromotionId], at [position] of the offered ones. */
    fun selectPromotion(position: Int, selectedPromotionId: Long)
    /** The gift chosen for the reached gift promotion [promotionId]. */
    fun selectGift(promotionId: Long, gift: String)
    /** The e-coupon chosen for the cart, by its slave id. */
    fun selectECoupon(eCouponSlaveId: Long)
    /** The payment channel chosen for checkout. */
    fun setChannel(channel: String)
    /** The order is placed: the choices made for it (shipping, delivery and pay type, pay promotion, e-coupon, gifts) end with it. */
    fun clearChoices()
    /** The cart to check out, with the choices made (shipping, delivery and pay type, pay promotion, e-coupon, gifts); null before a cart is loaded. */
    fun getCheckoutPayload(): ShoppingCartV4?
}
