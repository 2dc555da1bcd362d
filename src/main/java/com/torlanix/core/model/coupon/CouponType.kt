package com.torlanix.core.model.coupon

/** Coupon kinds as the coupon API names them in its couponType parameter. */
enum class CouponType(val value: String) {
    ECOUPON("ECoupon"),
}
