/*
 * Turns the coupon centre's tab, coupon type and custom type id into a Bundle and back. Enums are
 * stored by name and restored with valueOf.
 */
package com.torlanix.base.router.args.coupon

import android.os.Bundle
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of the coupon centre: the tab to open, the coupon type shown, and a custom coupon type's id. */
data class CouponMainActivityV2Arg(
    val tab: CouponMainTabEnum,
    val couponType: CouponType? = null,
    val customCouponTypeId: Long? = null,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString(TAB, tab.name)
        putString(COUPON_TYPE, couponType?.name)
        // The id is written only when it is set, so fromBundle can use containsKey to tell null
        // from a value. An id of 0 comes back as 0, not null.
        customCouponTypeId?.let { putLong(CUSTOM_TYPE_ID, it) }
    }

    companion object {
        private const val TAB = "com.torlanix.coupon.tab"
        private const val COUPON_TYPE = "com.torlanix.coupon.couponType"
        private const val CUSTOM_TYPE_ID = "com.torlanix.coupon.customCouponTypeId"

        /**
         * A missing tab opens CouponList, and a stored name that valueOf does not know throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun fromBundle(args: Bundle) = CouponMainActivityV2Arg(
            args.getString(TAB)?.let { CouponMainTabEnum.valueOf(it) } ?: CouponMainTabEnum.CouponList,
            args.getString(COUPON_TYPE)?.let { CouponType.valueOf(it) },
            if (args.containsKey(CUSTOM_TYPE_ID)) args.getLong(CUSTOM_TYPE_ID) else null,
        )
    }
}
