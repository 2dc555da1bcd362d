package com.torlanix.module.coupon.ui.use.offline.wrapper

import com.torlanix.data.model.ecoupon.v2.CouponVerificationType

/** How a store coupon is verified: the member confirms in the app (App) or the counter scans its code (POSScan). */
enum class LegacyCouponVerificationType {
    App, POSScan;

    fun toCouponVerificationType(): CouponVerificationType = CouponVerificationType.valueOf(name)

    companion object {
        /** POSScan for "POSScan" (case ignored); App for anything else. */
        @JvmStatic
        fun from(type: String?): LegacyCouponVerificationType = if (POSScan.name.equals(type, ignoreCase = true)) POSScan else App
    }
}
