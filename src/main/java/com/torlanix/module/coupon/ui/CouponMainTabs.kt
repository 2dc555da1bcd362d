package com.torlanix.module.coupon.ui

import com.torlanix.base.router.args.coupon.CouponMainTabEnum

/** The coupon centre's tabs; [stopByScheme] names the tab a request to switch stops at. */
enum class CouponMainTabs(val stopByScheme: String, val tab: CouponMainTabEnum) {
    CouponList("couponlist", CouponMainTabEnum.CouponList),
    CollectedCouponList("mycoupon", CouponMainTabEnum.CollectedCouponList),
    StoreCouponList("storecoupon", CouponMainTabEnum.StoreCouponList);

    companion object {
        fun fromScheme(scheme: String): CouponMainTabs? = values().firstOrNull { it.stopByScheme == scheme }
    }
}
