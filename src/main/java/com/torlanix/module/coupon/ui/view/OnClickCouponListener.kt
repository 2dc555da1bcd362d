package com.torlanix.module.coupon.ui.view

import com.torlanix.module.coupon.model.Coupon

/** A tap on a coupon ticket. */
fun interface OnClickCouponListener {
    fun onClick(coupon: Coupon)
}
