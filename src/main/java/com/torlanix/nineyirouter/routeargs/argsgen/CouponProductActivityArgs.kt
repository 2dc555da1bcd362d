package com.torlanix.nineyirouter.routeargs.argsgen

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of the coupon's applicable-products screen: the coupon [couponId], the member's copy
 * [slaveId] (0: the shop's coupon), the source [from] (e.g. "arg_from_shopping_cart_ecoupon"),
 * and whether the coupon is offered for use even without a member copy.
 */
data class CouponProductActivityArgs(
    val couponId: Long,
    val slaveId: Long = 0L,
    val from: String? = null,
    val isForceForCouponUseWhenNoSlaveId: Boolean = false,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putLong("couponId", couponId)
        putLong("slaveId", slaveId)
        putString("from", from)
        putBoolean("isForceForCouponUseWhenNoSlaveId", isForceForCouponUseWhenNoSlaveId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CouponProductActivityArgs(
            bundle.getLong("couponId"), bundle.getLong("slaveId"), bundle.getString("from"),
            bundle.getBoolean("isForceForCouponUseWhenNoSlaveId"),
        )
    }
}
