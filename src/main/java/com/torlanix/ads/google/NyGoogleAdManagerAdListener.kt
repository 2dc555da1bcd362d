/*
 * Turns an ad request's callbacks into a LiveData status. setAdItem must be called when a request
 * starts and sets LOADING; onAdLoaded then sets LOADED, and onAdFailedToLoad sets FAIL. The item
 * is kept only so that the failure log can name its ad unit.
 */
package com.torlanix.ads.google

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.data.NyGoogleAdItem

/** Reports an ad request's progress as a GoogleAdLoadingStatus. */
class NyGoogleAdManagerAdListener : AdListener() {
    /**
     * Written through value, so the callbacks and setAdItem must run on the main thread.
     */
    private val adLoadingStatus = MutableLiveData<GoogleAdLoadingStatus>()
    private var adItem: NyGoogleAdItem? = null

    fun getAdLoadingStatus(): LiveData<GoogleAdLoadingStatus> = adLoadingStatus

    /** The ad being requested; a new request starts in LOADING. */
    fun setAdItem(item: NyGoogleAdItem) {
        adItem = item
        adLoadingStatus.value = GoogleAdLoadingStatus.LOADING
    }

    override fun onAdLoaded() {
        adLoadingStatus.value = GoogleAdLoadingStatus.LOADED
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d("NyGoogleAd", "${adItem?.adUnitId}: $error")
        adLoadingStatus.value = GoogleAdLoadingStatus.FAIL
    }
}
