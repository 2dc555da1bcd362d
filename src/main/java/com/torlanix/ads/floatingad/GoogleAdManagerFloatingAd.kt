/*
 * Shows the home page's floating ad, and nothing appears until setup is called. Setup takes the
 * activity-scoped FloatingAdViewModel and observes its wrapper. Each new wrapper first clears the
 * old ad view and hides the frame. If the wrapper isn't null, it then adds a new image ad view,
 * follows that view's loading status and starts the load. The frame is visible only while that
 * status is LOADED.
 */
package com.torlanix.ads.floatingad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.image.NyGoogleAdNativeFormatImageView

/**
 * The home page's floating Ad Manager ad. Hidden until an ad has loaded; the ad comes from the
 * activity's FloatingAdViewModel, which MainActivity fills from the theme-ad request.
 */
class GoogleAdManagerFloatingAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        isVisible = false
    }

    fun setup(activity: FragmentActivity, lifecycleOwner: LifecycleOwner) {
        // Scoped to the activity, so this reads the same instance that MainActivity fills; the
        // factory ignores its context.
        val viewModel = ViewModelProvider(activity, FloatingAdViewModelFactory(activity))[FloatingAdViewModel::class.java]
        viewModel.floatingAdWrapper.observe(lifecycleOwner) { wrapper ->
            removeAllViews()
            isVisible = false
            // A null wrapper leaves the frame empty and hidden.
            wrapper ?: return@observe
            val adView = NyGoogleAdNativeFormatImageView(context)
            addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            adView.adLoadingStatus.observe(lifecycleOwner) { status ->
                isVisible = status == GoogleAdLoadingStatus.LOADED
                if (status == GoogleAdLoadingStatus.LOADED) adView.requestImageResize()
            }
            adView.loadAd(
                wrapper.googleAdItem,
                context.getString(com.torlanix.R.string.fa_content_type_gam_ad_home_floating),
                context.getString(com.torlanix.module.base.R.string.fa_home),
            )
        }
    }
}
