package com.torlanix.data.model.ecoupon.v2

/** How a coupon is verified in store: confirmed in the app (App) or its code scanned at the counter (POSScan). */
enum class CouponVerificationType {
    App, POSScan;

    companion object {
        @JvmStatic
        fun from(type: String?): CouponVerificationType = if (POSScan.name.equals(type, ignoreCase = true)) POSScan else App
    }
}
