package com.torlanix.base.router.args.coupon

/** The tabs of the coupon centre. */
enum class CouponMainTabEnum { CouponList, CollectedCouponList, StoreCouponList }
