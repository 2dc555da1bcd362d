package com.torlanix.module.coupon.service

/** Loading the point-exchange list failed: the shop has no such coupons (EMPTY) or the call failed (ERROR). */
class GetCouponPointListException(@JvmField val type: Type) : Exception(type.name) {
    enum class Type { EMPTY, ERROR }
}
