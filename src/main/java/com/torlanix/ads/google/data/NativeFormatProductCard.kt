package com.torlanix.ads.google.data

import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/** The product-card native custom format ad of Ad Manager: it names one sale page to show. */
class NativeFormatProductCard private constructor(private val ad: NativeCustomFormatAd) {

    /** The sale page of the ad; null when the asset is missing or not a number. */
    fun getSalePageId(): Long? = ad.getText(ASSET_SALE_PAGE_ID)?.toString()?.trim()?.toLongOrNull()

    companion object {
        const val ASSET_SALE_PAGE_ID = "SalePageId"

        fun from(ad: NativeCustomFormatAd): NativeFormatProductCard = NativeFormatProductCard(ad)
    }
}
