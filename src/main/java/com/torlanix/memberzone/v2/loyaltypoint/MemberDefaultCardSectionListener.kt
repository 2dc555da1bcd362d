package com.torlanix.memberzone.v2.loyaltypoint

import android.util.Log
import android.widget.ImageView
import com.torlanix.base.utils.ImageLoader

/** The card image failed to load: the image view keeps the default card picture. */
class MemberDefaultCardSectionListener(
    private val imageView: ImageView,
    private val view: MemberLoyaltyPointView,
) : ImageLoader.Listener {
    override fun onLoadFailed(url: String, e: Exception) {
        Log.w("MemberLoyaltyPoint", "card image $url not loaded; default card shown", e)
    }
}
