package com.torlanix.module.coupon.ui.use.offline.wrapper

import android.os.Parcelable
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import kotlinx.parcelize.Parcelize

/**
 * Which coupon is used: [id] (the coupon's or the member account's, as the caller knows it) and
 * the member's copy [memberCouponId]; its type, how the store verifies it, and whether it was
 * already redeemed.
 */
@Parcelize
data class CouponOfflineUseActivityInfo(
    val id: Long,
    val memberCouponId: Long,
    val couponType: CouponType,
    val customCouponTypeId: Long?,
    val verificationType: CouponVerificationType,
    val isRedeemed: Boolean,
) : Parcelable

/** What the screen shows of the coupon before it loads: its name, what it gives, its store and use period. */
@Parcelize
data class CouponOfflineUseDisplayData(
    val title: String,
    val subtitle: String? = null,
    val storeName: String? = null,
    val usePeriod: String? = null,
) : Parcelable {
    companion object {
        /** A shop (O2O) coupon's title, description, store and use period (yyyy/MM/dd - yyyy/MM/dd). */
        @JvmStatic
        fun fromShopCoupon(context: android.content.Context, item: com.torlanix.data.model.php.PhpCouponItem): CouponOfflineUseDisplayData {
            val date = java.text.SimpleDateFormat("yyyy/MM/dd", context.resources.configuration.locales[0])
            val period = "${date.format(java.util.Date(item.coupon.use_start_date))} - ${date.format(java.util.Date(item.coupon.use_end_date))}"
            return CouponOfflineUseDisplayData(item.content.title.orEmpty(), item.coupon.description, item.coupon.store, period)
        }

        /** A coupon's name, description, store and use period (yyyy/MM/dd - yyyy/MM/dd). */
        @JvmStatic
        fun fromCoupon(coupon: com.torlanix.module.coupon.model.Coupon, @Suppress("UNUSED_PARAMETER") context: android.content.Context): CouponOfflineUseDisplayData {
            val period = com.torlanix.base.utils.datetimeformatter.DateTimeFormatter.createPeriodFormatter(coupon.useStartDate?.timeLong ?: 0L, coupon.useEndDate?.timeLong ?: 0L).format()
            return CouponOfflineUseDisplayData(coupon.name.orEmpty(), coupon.description, coupon.storeName, period.toString())
        }
    }
}

/** When and where the coupon was redeemed. */
data class CouponVerifiedDetailDataWrapper(val verifiedAt: Long, val storeName: String?)

/** The code the counter scans, and how it is shown (barcode, QR code or text). */
data class CouponBarcodesDataWrapper(val code: String, val verificationType: LegacyCouponVerificationType)
