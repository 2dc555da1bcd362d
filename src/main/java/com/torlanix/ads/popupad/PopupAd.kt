/*
 * A dialog that shows the home popup ad with a close button beneath it. The ad arrives as a
 * PopupAdWrapper in the arguments set by newInstance. For an image ad the dialog builds the view
 * itself. For any other content it shows the view passed to setAdView, which must be set before
 * the view is created. Every way out ends in onDismiss, which runs the close listener.
 */
package com.torlanix.ads.popupad

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import com.torlanix.base.utils.ImageLoader
import com.torlanix.utils.ActivityNavUtils

/**
 * The home popup ad: an image ad loads and links by itself; a Google Ad Manager ad shows the
 * view given to setAdView. A close button sits under the ad.
 */
class PopupAd : DialogFragment() {
    /**
     * Held only in memory, not in the arguments; if the system recreates the fragment this is null
     * and the ad container stays empty.
     */
    private var adView: View? = null
    private var onClose: (() -> Unit)? = null

    /**
     * Read from the arguments each time it is used; it is null if the fragment was not built by
     * newInstance.
     */
    private val adWrapper: PopupAdWrapper?
        get() = arguments?.let { BundleCompat.getParcelable(it, ARG_AD, PopupAdWrapper::class.java) }

    fun setAdView(view: View) {
        adView = view
    }

    /** Runs whenever the popup goes away: closed, cancelled or after a tap on the ad. */
    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val adContainer = FrameLayout(context)
        // Any content other than an image ad, including null, falls to the given ad view. That
        // view is first detached from any old parent, because a view can have only one parent.
        when (val content = adWrapper?.content) {
            is ImagePopupAd -> adContainer.addView(ImageView(context).apply {
                adjustViewBounds = true
                ImageLoader.getInstance(context).loadImage(content.imageUrl, this, R.drawable.popup_ad_placeholder)
                setOnClickListener {
                    // A missing or empty link just closes the popup.
                    content.linkUrl?.takeIf { it.isNotEmpty() }?.let { ActivityNavUtils.navigateToUrl(requireActivity(), it) }
                    dismissAllowingStateLoss()
                }
            })
            else -> adView?.let { (it.parent as? ViewGroup)?.removeView(it); adContainer.addView(it) }
        }
        val close = TextView(context).apply {
            text = getString(R.string.popup_ad_close)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
            setOnClickListener { dismissAllowingStateLoss() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(adContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(close, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // A transparent window, so only the ad and the close text show, not the dialog's own
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
    }

    companion object {
        private const val ARG_AD = "com.torlanix.popupad.ad"

        fun newInstance(adWrapper: PopupAdWrapper): PopupAd =
            PopupAd().apply { arguments = Bundle().apply { putParcelable(ARG_AD, adWrapper) } }
    }
}
