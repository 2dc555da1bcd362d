/*
 * Shows one Google Ad Manager custom native format ad as an image that fills the container's
 * width. loadAd starts a single request through AdLoader. When the ad arrives, the callback stores
 * it, logs it with the caller's content and view types, and posts a resize. The resize reads the
 * ad's image, sizes the inner ImageView to keep the image's aspect ratio and sets the drawable.
 * Loading progress is exposed through adLoadingStatus, which comes from this view's listener when
 * ads are enabled.
 */
package com.torlanix.ads.google.image

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.torlanix.ads.google.NyGoogleAdManagerAdListener
import com.torlanix.ads.google.NyGoogleAdManagerSdkManager
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.data.NativeFormatImage
import com.torlanix.ads.google.data.NyGoogleAdItem

class NyGoogleAdNativeFormatImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read once at construction, so turning ads on later does not affect an existing view.
     */
    private val adEnabled: Boolean = NyGoogleAdManagerSdkManager.isEnabled()
    private val adListener = if (adEnabled) NyGoogleAdManagerAdListener() else null
    private var adLoader: AdLoader? = null
    private var nativeAd: NativeCustomFormatAd? = null

    /**
     * When ads are disabled, this is an empty MutableLiveData that nothing here updates, so
     * observers receive no status.
     */
    val adLoadingStatus: LiveData<GoogleAdLoadingStatus> = adListener?.getAdLoadingStatus() ?: MutableLiveData()

    /**
     * Starts at 0×0, so nothing is visible until resizeImageView sets real dimensions.
     */
    private val imageView = AppCompatImageView(context).apply {
        layoutParams = LayoutParams(0, 0)
    }

    init {
        addView(imageView)
    }

    fun loadAd(ad: NyGoogleAdItem, contentType: String, viewType: String) {
        // Allows only one request at a time and none after an ad has been stored, so a view that
        // already holds an ad never reloads.
        if (!adEnabled || adLoader?.isLoading == true || nativeAd != null) return
        val adLoaderBuilder = AdLoader.Builder(context, ad.adUnitId)
            .forCustomFormatAd(
                ad.nativeFormatId,
                {
                    // Runs when the custom format ad loads. The ad must be stored before
                    // requestImageResize, because the posted resize reads nativeAd.
                    this.nativeAd = it
                    requestImageResize()
                    it.log(contentType, viewType)
                },
                { _, _ -> }
            )
        // The listener exists only when ads are enabled, which loadAd already requires, and it is
        // told which ad item it serves.
        adListener?.let {
            adLoaderBuilder.withAdListener(it)
            it.setAdItem(ad)
        }
        val loader = adLoaderBuilder.build()
        loader.loadAd(AdManagerAdRequest.Builder().build())
        // Stored after loadAd so that the isLoading check above blocks repeat calls while this
        // request is in flight.
        adLoader = loader
    }

    fun loadAdWithSwappedIds(ad: NyGoogleAdItem, contentType: String, viewType: String) {
        loadAd(NyGoogleAdItem(nativeFormatId = ad.nativeFormatId, adUnitId = ad.adUnitId), contentType, viewType)
    }

    fun requestImageResize() {
        // Posting runs the resize later on the UI thread rather than inside the load callback. The
        // method can be called again to re-fit the image to the current width.
        post { resizeImageView(this@NyGoogleAdNativeFormatImageView) }
    }

    companion object {
        /**
         * Width comes from the container's measured width, and height keeps the bitmap's ratio in
         * integer math. For example, a 1080 px container and a 600×300 bitmap give 1080 × 300 /
         * 600 = 540 px. A missing ad, or a drawable that is not a BitmapDrawable, leaves the view
         * unchanged.
         */
        private fun resizeImageView(container: NyGoogleAdNativeFormatImageView) {
            container.nativeAd?.also { nativeAd ->
                val nativeFormatImage = NativeFormatImage.from(nativeAd)
                val drawable = nativeFormatImage.getDrawable()
                (drawable as? BitmapDrawable)?.bitmap?.run {
                    val width = container.measuredWidth
                    val height = container.measuredWidth * this.height / this.width
                    container.imageView.layoutParams = LayoutParams(width, height)
                    container.imageView.setImageDrawable(drawable)
                }
            }
        }
    }
}
