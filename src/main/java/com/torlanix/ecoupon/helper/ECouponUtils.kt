package com.torlanix.ecoupon.helper

/** Checks on an e-coupon's discount type (its DiscountTypeDef). */
object ECouponUtils {
    /** A fixed amount off ("Price"). */
    @JvmStatic
    fun k(discountTypeDef: String?): Boolean = discountTypeDef == "Price"

    /** A percentage off ("Percent"). */
    @JvmStatic
    fun l(discountTypeDef: String?): Boolean = discountTypeDef == "Percent"

    /** A shop-defined custom coupon ("Custom"). */
    @JvmStatic
    fun n(discountTypeDef: String?): Boolean = discountTypeDef == "Custom"

    /** A gift coupon ("Gift"). */
    @JvmStatic
    fun isGiftCoupon(discountTypeDef: String?): Boolean = discountTypeDef == "Gift"

    /** A free-shipping coupon ("FreeShipping"). */
    @JvmStatic
    fun r(discountTypeDef: String?): Boolean = discountTypeDef == "FreeShipping"
}
