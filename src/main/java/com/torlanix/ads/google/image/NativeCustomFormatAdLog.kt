package com.torlanix.ads.google.image

import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.torlanix.analytics.AnalyticsManager

/** Tracks that the ad was shown, e.g. content type "GAM ad home popup" in view "Home". */
fun NativeCustomFormatAd.log(contentType: String, viewType: String) {
    AnalyticsManager.getInstance().trackContentView(contentType, customFormatId, null, viewType, null, null, null, null, null)
}
