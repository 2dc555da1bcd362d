package com.torlanix.core.model.shoppingcart.v4

import java.math.BigDecimal

/** The cart's sale page groups and totals. */
data class ShoppingCartData(
    val salePageGroupList: List<SalePageGroupList>? = null,
    val totalPayment: BigDecimal? = null,
    val subTotalPayment: BigDecimal? = null,
    val totalFee: BigDecimal? = null,
    val totalDiscount: BigDecimal? = null,
    val totalQty: Int? = null,
    val selectedECouponSlaveId: Long? = null,
    val subTotalPaymentDisplay: BigDecimal? = null,
    val salePageCount: Int? = null,
    val selectedCheckoutShippingTypeGroup: DisplayShippingType? = null,
    val selectedDesignatePaymentPromotionId: Long = 0,
    val designatePaymentPromotionDiscount: BigDecimal? = null,
    /** The pay promotions the chosen pay type offers, to choose one as selectedDesignatePaymentPromotionId. */
    val designatePaymentPromotionList: List<DesignatePaymentPromotion>? = null,
    val shopId: Int = 0,
    val selectedShippingArea: ShippingArea? = null,
    val selectedCheckoutPayTypeGroup: SelectedCheckoutPayTypeGroup? = null,
    val selectedGiftList: List<SelectedGift>? = null,
    /** The cart's weight in kg, for the shipping type's weight limit. */
    val totalWeight: BigDecimal? = null,
)

/** A pay promotion of the chosen pay type: its id and title. */
data class DesignatePaymentPromotion(val promotionId: Long = 0, val title: String = "")

/** The gift chosen for a reached gift promotion. */
data class SelectedGift(val promotionId: Long = 0, val gift: String = "")

/** The pay type chosen for checkout, by its API name (statisticsTypeDef). */
data class SelectedCheckoutPayTypeGroup(val statisticsTypeDef: String? = null)

/** The shipping area (region) the cart ships to; [isOversea]: outside the shop's country. */
data class ShippingArea(val id: Long = 0, val name: String = "", val isOversea: Boolean = false)

/** An e-coupon of the member's that the cart can use: its slave id (chosen as selectedECouponSlaveId), name and price off. */
data class ShoppingCartECoupon(val eCouponSlaveId: Long = 0, val name: String = "", val discountPrice: BigDecimal? = null)
