package com.torlanix.ads.popupad

import android.os.Parcelable
import com.torlanix.ads.google.data.NyGoogleAdItem
import kotlinx.parcelize.Parcelize

/**
 * The home popup ad. displayCount is how often a day it may show; content is null for an ad kind
 * the app does not know.
 */
@Parcelize
data class PopupAdWrapper(
    val adId: Int,
    val displayCount: Int,
    val willForceShow: Boolean,
    val content: PopupAdContent?,
) : Parcelable

sealed interface PopupAdContent : Parcelable

/** An image that opens linkUrl (if any) when tapped. */
@Parcelize
data class ImagePopupAd(val imageUrl: String, val linkUrl: String?) : PopupAdContent

/** A Google Ad Manager native custom format ad. */
@Parcelize
data class GoogleAdManagerPopupAd(val googleAdItem: NyGoogleAdItem) : PopupAdContent
