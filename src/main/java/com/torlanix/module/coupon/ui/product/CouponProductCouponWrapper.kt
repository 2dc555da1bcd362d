package com.torlanix.module.coupon.ui.product

import com.torlanix.module.coupon.model.Coupon

/**
 * Adapter item of view type 0 holding a Coupon; built with no arguments, it holds a coupon whose
 * status is PRE_LOAD.
 */
internal class CouponProductCouponWrapper(
    data : Coupon = Coupon.Builder().setStatus(Coupon.Status.PRE_LOAD).build(),
    override val itemData : Coupon = data,
    override val itemViewType: Int = 0
) : CouponProductWrapper<Coupon>
