package com.torlanix.branding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.torlanix.core.global.config.NyConfigV2

/**
 * Builds a list page's action bar view from a layout whose start view is the toggle button
 * ([toggleId]); the start and end views can be hidden.
 */
class BrandingHelper {
    private var startView: View? = null
    private var endView: View? = null

    fun createActionBarView(context: Context, @LayoutRes layoutRes: Int, @IdRes toggleId: Int): View {
        val layout = LayoutInflater.from(context).inflate(layoutRes, null, false)
        startView = layout.findViewById(toggleId)
        endView = null
        return layout
    }

    fun setStartViewVisibility(visibility: Int) {
        startView?.visibility = visibility
    }

    fun setEndViewVisibility(visibility: Int) {
        endView?.visibility = visibility
    }

    // A sale page list's brand views: the promotion banner and the layout holding it.
    private var promoteBanner: View? = null
    private var brandBottom: View? = null
    private var touchDetectContainer: View? = null
    private var hasPromotion = false
    private var hasHtmlPromotion = false

    fun setPromoteBanner(view: View?) {
        promoteBanner = view
    }

    fun setBrandBottomLayout(view: View?) {
        brandBottom = view
    }

    fun setTouchDetectContainer(view: View?) {
        touchDetectContainer = view
    }

    /** The category has a link or picture promotion. */
    fun setHasPromotion(has: Boolean) {
        hasPromotion = has
    }

    /** The category has an HTML promotion. */
    fun setHasHtmlPromotion(has: Boolean) {
        hasHtmlPromotion = has
    }

    /** Branding shows only where the shop turns it on. */
    fun isBrandingEnabled(): Boolean = NyConfigV2.isBrandingShowEnabled()

    /** Shows the toggle of [page]'s action bar when the category has a promotion to show. */
    fun applyBranding(@Suppress("UNUSED_PARAMETER") page: BrandingSalePage) {
        setStartViewVisibility(if (hasPromotion || hasHtmlPromotion) View.VISIBLE else View.GONE)
    }

    fun setBrandViewVisibility(visibility: Int) {
        promoteBanner?.visibility = visibility
    }

    fun setBrandBottomVisibility(visibility: Int) {
        brandBottom?.visibility = visibility
    }

    /** Lets go of the page's views (its view is destroyed). */
    fun release() {
        promoteBanner = null
        brandBottom = null
        touchDetectContainer = null
        startView = null
        endView = null
    }
}

/** The branding of a sale page list (a category page). */
class BrandingSalePage
