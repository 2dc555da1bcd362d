/*
 * Carries the pay promotion page URL, and whether to hide the bottom navigation, through a Bundle.
 * It also builds the web-container route for that fragment. toBundle and fromBundle use the same
 * two keys, so a bundle written by one reads back through the other.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of com.torlanix.product.deliverypayment.PayPromotionWebViewFragment: the pay promotion page [url]. */
data class PayPromotionWebFragmentArgs(
    val url: String,
    val hideBottomNavigation: Boolean = false,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString(URL, url)
        putBoolean(HIDE_BOTTOM_NAVIGATION, hideBottomNavigation)
    }

    companion object {
        private const val URL = "com.torlanix.extra.url"
        private const val HIDE_BOTTOM_NAVIGATION = "hideBottomNavigation"

        /**
         * A missing URL reads back as an empty string and a missing flag as false, so any bundle
         * still yields usable arguments.
         */
        @JvmStatic
        fun fromBundle(args: Bundle): PayPromotionWebFragmentArgs = PayPromotionWebFragmentArgs(
            url = args.getString(URL).orEmpty(),
            hideBottomNavigation = args.getBoolean(HIDE_BOTTOM_NAVIGATION, false),
        )
    }
}

/** The pay promotion page [url] in the in-app web container. */
fun com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations.toPayPromotionWebFragment(url: String, hideBottomNavigation: Boolean): com.torlanix.nineyirouter.RouteMeta =
    WebActivityUtils.createRouteMeta("com.torlanix.product.deliverypayment.PayPromotionWebViewFragment", PayPromotionWebFragmentArgs(url, hideBottomNavigation).toBundle())
