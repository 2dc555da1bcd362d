package com.torlanix.ads.google.data

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/** The image asset of an Ad Manager native custom format ad. */
class NativeFormatImage private constructor(private val ad: NativeCustomFormatAd) {

    fun getDrawable(): Drawable? = ad.getImage(ASSET_IMAGE)?.drawable

    companion object {
        const val ASSET_IMAGE = "Image"

        fun from(ad: NativeCustomFormatAd): NativeFormatImage = NativeFormatImage(ad)
    }
}
