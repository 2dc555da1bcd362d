/*
 * Shows a search-page banner ad and hides its row until the ad reports it has loaded. In init it
 * takes the first stored search-page ad item and asks the ad view to load it. Nothing is loaded
 * when no item is stored. Visibility follows only the ad view's loading-status LiveData, so the
 * adapter calls observeAdLoadingStatus to attach the one shared observer and
 * unobserveAdLoadingStatus to detach it.
 */
package com.torlanix.search.viewholder

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.torlanix.R
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.image.NyGoogleAdNativeFormatImageView
import com.torlanix.search.wrapper.GoogleAdManagerAdWrapper

internal class GoogleAdManagerAdViewHolder(
    private val rootView: View,
    private val lifecycleOwner: LifecycleOwner,
) :
    SearchPageViewHolder<GoogleAdManagerAdWrapper>(rootView) {

    private val adView: NyGoogleAdNativeFormatImageView =
        rootView.findViewById(R.id.google_ad_view)

    init {
        val myAdsId = NyGoogleAdManagerPrefs(adView.rootView.context).getSearchPageAdItems().firstOrNull()
        if (myAdsId != null) {
            adView.loadAdWithSwappedIds(
                myAdsId,
                contentType = adView.context.getString(com.torlanix.module.base.R.string.fa_content_type_gam_ad_search_banner),
                viewType = adView.context.getString(com.torlanix.module.base.R.string.fa_search))
        }
    }

    /**
     * All loading happens once in init, so rebinding a recycled holder neither reloads nor changes
     * the ad.
     */
    override fun bindData(data: GoogleAdManagerAdWrapper, position: Int) {
        //Do nothing
    }

    private val adLoadingStatusObserver = Observer<GoogleAdLoadingStatus> { status ->
        applyLoadingStatus(rootView, status)
    }

    fun unobserveAdLoadingStatus() {
        adView.adLoadingStatus.removeObserver(adLoadingStatusObserver)
    }

    fun observeAdLoadingStatus() {
        adView.adLoadingStatus.observe(lifecycleOwner, adLoadingStatusObserver)
    }
}

/**
 * Any status other than LOADED sets GONE, so the row takes no space while loading or after a
 * failure.
 */
private fun applyLoadingStatus(rootView: View, status: GoogleAdLoadingStatus) {
    rootView.visibility = when (status) {
        GoogleAdLoadingStatus.LOADED -> View.VISIBLE
        else -> View.GONE
    }
}
