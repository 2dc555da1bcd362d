/*
 * Base for WebView screens whose client sends some payment and store-listing URLs out of the app.
 * When one is caught, openRepayUrl opens the trade order list in a web activity, launches the URL
 * as an external view intent, then finishes the current activity.
 */
package com.torlanix.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.torlanix.base.router.args.MyTradesOrderArgs
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.utils.ThirdPartyUtils
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.shoppingcart.EnumThirdPartyAppInfo
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.MyTradesOrderEntryObj
import com.torlanix.routeargs.argsgen.toWebActivity

abstract class RepayAbsFragment : WebViewWithControlsFragment() {

    override fun createWebViewClient(): RepayWebClient {
        return RepayWebClient()
    }

    /**
     * Opens the order list, then opens the url outside the app and closes the activity.
     */
    fun openRepayUrl(
        url: String,
        activity: Activity?
    ) {
        // Navigates to the order list first, then the external app, and finishes only after both
        // launches are started.
        val torlaNixRoutesFirstdDestination = NyRouteDestinations.toWebActivity(
            WebActivityArgs(
                MyTradesOrderEntryObj.key,
                MyTradesOrderArgs().toBundle()
            )
        )
        torlaNixRoutesFirstdDestination.navigate(activity)

        // Uses FLAG_ACTIVITY_NEW_TASK with ACTION_VIEW, so the URL opens in whatever outside app
        // handles it, in its own task.
        val torlaNixRoutesSecondDestination = NyRouteDestinations.externalIntent(
            url,
            Intent.FLAG_ACTIVITY_NEW_TASK,
            action = Intent.ACTION_VIEW
        )
        torlaNixRoutesSecondDestination.navigate(activity)

        activity?.finish()
    }

    /**
     * 處理網址轉址，若為Repay url則視為外部開法
     */
    inner class RepayWebClient : MyWebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Returns true whether or not the payment app is installed, so the WebView never loads
            // this URL. A missing app or a null package name means nothing opens and the page
            // stays.
            if (UrlChecker.isJkoPayUrl(url)) {
                if (ThirdPartyUtils.isAppInstalled(context, NyConfigV2.getThirdPartyAppInfo(EnumThirdPartyAppInfo.JKOPay)?.packageName)) {
                    openRepayUrl(url, activity)
                }
                return true
            } else if (url.startsWith("market://details?id=")) {
                openRepayUrl(url, activity)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
