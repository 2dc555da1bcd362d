package com.torlanix.module.coupon.ui.product

import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.module.coupon.model.Coupon

/**
 * By default it wraps a PRE_LOAD placeholder coupon and shows as a coupon row, view type 0.
 */
@StabilityInferred(parameters = 0)
internal class CouponProductCouponWrapper(
    data : Coupon = Coupon.Builder().status(Coupon.Status.PRE_LOAD).build(),
    override val itemData : Coupon = data,
    override val itemViewType: Int = 0
) : CouponProductWrapper<Coupon>
