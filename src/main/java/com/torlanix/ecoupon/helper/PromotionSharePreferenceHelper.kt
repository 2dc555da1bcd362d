package com.torlanix.ecoupon.helper

import android.content.Context

/** What the start-up promotion check remembers between launches. */
class PromotionSharePreferenceHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.promotion", Context.MODE_PRIVATE)

    /** Whether new coupons may be announced on this start; on by default. */
    var isShowPromotion: Boolean
        get() = prefs.getBoolean("isShowPromotion", true)
        set(value) = prefs.edit().putBoolean("isShowPromotion", value).apply()

    /** The shop's AppFirstDownload/IsDisplay switch for the first-download present. */
    fun isAppFirstDownloadDisplay(): Boolean = prefs.getBoolean("appFirstDownloadDisplay", true)

    fun setAppFirstDownloadDisplay(isDisplay: Boolean) {
        prefs.edit().putBoolean("appFirstDownloadDisplay", isDisplay).apply()
    }

    /** The first-download present is offered once per install. */
    var isFirstDownloadPresentShown: Boolean
        get() = prefs.getBoolean("firstDownloadPresentShown", false)
        set(value) = prefs.edit().putBoolean("firstDownloadPresentShown", value).apply()

    /** Ids ("c<id>" coupons, "e<id>" e-coupons) already announced. */
    var seenPromotionIds: Set<String>
        get() = prefs.getStringSet("seenPromotionIds", emptySet()) ?: emptySet()
        set(value) = prefs.edit().putStringSet("seenPromotionIds", value).apply()
}
