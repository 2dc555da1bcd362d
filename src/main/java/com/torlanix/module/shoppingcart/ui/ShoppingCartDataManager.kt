/*
 * Holds, for the whole process, the cart the server last answered and the member's pending
 * checkout choices. getCheckoutPayload merges those choices into a copy of the cart for the
 * recompute request.
 */
package com.torlanix.module.shoppingcart.ui

import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager.ShoppingCartRefreshStatus
import com.torlanix.core.model.shoppingcart.v4.DisplayShippingType
import com.torlanix.core.model.shoppingcart.v4.SelectedCheckoutPayTypeGroup
import com.torlanix.core.model.shoppingcart.v4.SelectedGift
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4

/** The one cart the native cart's pages share during a visit (see [IShoppingCartDataManager]). */
object ShoppingCartDataManager : IShoppingCartDataManager {
    private var cart: ShoppingCartV4? = null
    /**
     * Every setShoppingCart resets this to FromApi, so a status set earlier lasts only until the
     * next stored cart.
     */
    private var status = ShoppingCartRefreshStatus.FromApi
    private var position = 0
    private var deliveryTypeId = 0
    /**
     * The chosen pay promotion, stored as position and id; an id of 0L means none is chosen.
     */
    private var promotion = 0 to 0L
    private var channel = ""
    private var shippingTypeList = emptyList<String>()
    private var eCouponSlaveId: Long? = null
    /**
     * Keeps one gift per promotion id, and a later pick replaces the earlier one. Insertion order
     * is the order in which gifts go into the payload.
     */
    private val gifts = LinkedHashMap<Long, String>()

    override fun getShoppingCart() = cart
    override fun setShoppingCart(shoppingCartV4: ShoppingCartV4?) { cart = shoppingCartV4; status = ShoppingCartRefreshStatus.FromApi }
    override fun getRefreshStatus() = status
    override fun setRefreshStatus(status: ShoppingCartRefreshStatus) { this.status = status }
    override fun setShippingTypeList(shippingTypeList: List<String>) {
        // A new list resets the position, delivery type, promotion and channel, but keeps the
        // e-coupon and the gifts.
        this.shippingTypeList = shippingTypeList; position = 0; deliveryTypeId = 0; promotion = 0 to 0L; channel = ""
    }
    override fun selectPosition(position: Int) { this.position = position }
    override fun selectDeliveryType(deliveryTypeId: Int) { this.deliveryTypeId = deliveryTypeId }
    override fun selectPromotion(position: Int, selectedPromotionId: Long) { promotion = position to selectedPromotionId }
    override fun selectGift(promotionId: Long, gift: String) { gifts[promotionId] = gift }
    override fun selectECoupon(eCouponSlaveId: Long) { this.eCouponSlaveId = eCouponSlaveId }
    override fun setChannel(channel: String) { this.channel = channel }
    /**
     * Clears every choice but keeps the cart and the shipping type list.
     */
    override fun clearChoices() {
        position = 0; deliveryTypeId = 0; promotion = 0 to 0L; channel = ""; eCouponSlaveId = null; gifts.clear()
    }
    /**
     * Returns null when no cart is held. Each field takes the member's choice when one is set, and
     * otherwise keeps the cart's own value. Because position starts at 0, any non-empty list
     * yields its first entry. The cart's own shipping group is kept only for an empty list or an
     * out-of-range position. Example: list ["A","B"], position 1 and delivery type 3 give
     * DisplayShippingType("B", 3). A copy is returned, so the held cart is not changed.
     */
    override fun getCheckoutPayload() = cart?.let { cart ->
        val data = cart.shoppingCartData ?: ShoppingCartData()
        cart.copy(shoppingCartData = data.copy(
            selectedCheckoutShippingTypeGroup = shippingTypeList.getOrNull(position)?.let { DisplayShippingType(it, deliveryTypeId) } ?: data.selectedCheckoutShippingTypeGroup,
            selectedDesignatePaymentPromotionId = promotion.second.takeIf { it != 0L } ?: data.selectedDesignatePaymentPromotionId,
            selectedCheckoutPayTypeGroup = channel.takeIf { it.isNotEmpty() }?.let { SelectedCheckoutPayTypeGroup(it) } ?: data.selectedCheckoutPayTypeGroup,
            selectedECouponSlaveId = eCouponSlaveId ?: data.selectedECouponSlaveId,
            selectedGiftList = gifts.map { SelectedGift(it.key, it.value) }.ifEmpty { data.selectedGiftList },
        ))
    }
}
