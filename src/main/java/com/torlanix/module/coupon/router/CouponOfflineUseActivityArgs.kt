/*
 * Stores the offline-use screen's two Parcelable arguments in a Bundle under fixed keys and reads
 * them back. toBundle and fromBundle use the same private keys, so a bundle made by toBundle
 * yields both values back.
 */
package com.torlanix.module.coupon.router

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of CouponOfflineUseActivity. */
data class CouponOfflineUseActivityArgs(
    val activityInfo: CouponOfflineUseActivityInfo,
    val displayData: CouponOfflineUseDisplayData,
) : RouteDeclareArgs {
    /**
     * Each call makes a new Bundle.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putParcelable(ACTIVITY_INFO, activityInfo)
        putParcelable(DISPLAY_DATA, displayData)
    }

    companion object {
        /**
         * The keys are private, so only toBundle and fromBundle read or write them; changing a key
         * changes both sides together.
         */
        private const val ACTIVITY_INFO = "com.torlanix.coupon.offline.activityInfo"
        private const val DISPLAY_DATA = "com.torlanix.coupon.offline.displayData"

        /** A bundle without both arguments throws IllegalArgumentException. */
        @JvmStatic
        fun fromBundle(args: Bundle) = CouponOfflineUseActivityArgs(
            requireNotNull(BundleCompat.getParcelable(args, ACTIVITY_INFO, CouponOfflineUseActivityInfo::class.java)) { "route argument activityInfo is missing" },
            requireNotNull(BundleCompat.getParcelable(args, DISPLAY_DATA, CouponOfflineUseDisplayData::class.java)) { "route argument displayData is missing" },
        )
    }
}
