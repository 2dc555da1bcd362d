package com.torlanix.data.model.ecoupon.v2

/** The kinds of coupon the coupon centre lists. */
enum class CouponType { Discount, Gift, Shipping, ECouponCustom, Store }
