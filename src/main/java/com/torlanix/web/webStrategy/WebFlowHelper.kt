package com.torlanix.web.webStrategy

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.ui.BuyNowShoppingCartMode
import com.torlanix.ui.DefaultShoppingCartMode
import com.torlanix.ui.addshoppingcart.AddShoppingCartContract
import com.torlanix.ui.addshoppingcart.AddShoppingCartPresenter
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.web.OverrideUrlLoading
import com.torlanix.web.WebViewWithControlsFragment

/**
 * Picks what a web page does with a link: a LINE share opens LINE, the redirect after a password
 * reset closes the page, links of the app's scheme or of other apps (tel:, mailto:, market:) leave
 * the web view; null means the link loads normally.
 */
class WebFlowHelper {
    private var webFlowUrl: String? = null
    private var forgetPwdHandler: WebViewWithControlsFragment.ForgetPWDHandler? = null
    private var lineShareHandler: WebViewWithControlsFragment.LineShareHandler? = null
    private var allowRedirect = true
    private var inAppWebView = false

    fun setWebFlowUrl(url: String?) { webFlowUrl = url }
    fun setForgetPwdHandler(handler: WebViewWithControlsFragment.ForgetPWDHandler?) { forgetPwdHandler = handler }
    fun setLineShareHandler(handler: WebViewWithControlsFragment.LineShareHandler?) { lineShareHandler = handler }
    fun setAllowRedirectHandler(allow: Boolean) { allowRedirect = allow }
    fun setInAppWebView(inApp: Boolean) { inAppWebView = inApp }

    /** The shop's web login page opens the app's login screen. */
    fun getLoginStrategy(): OverrideUrlLoading = OverrideUrlLoading { activity, _, _, _ ->
        NyRouteDestinations.toLoginMainActivity().navigate(activity)
    }

    fun getInternalUrlLoading(): OverrideUrlLoading = OverrideUrlLoading { activity, _, _, url ->
        ActivityNavUtils.openWebView(activity, url)
    }

    fun getDefaultUrlLoading(): OverrideUrlLoading = OverrideUrlLoading { activity, _, _, url ->
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * A page outside the web container (an event page): links the app handles go there, the rest load in the page.
     * The shop's product-to-cart link (TorlaNixWSConfig.getProductToCartUrl: salePageId, salePageCode, action
     * addToCart or checkout) goes into the cart through the add-to-cart presenter of a screen that takes it.
     */
    fun getDefaultFlow(activity: android.app.Activity): OverrideUrlLoading = OverrideUrlLoading { a, f, view, url ->
        val uri = Uri.parse(url)
        if (activity is AddShoppingCartContract.View && activity is LifecycleOwner &&
            url.startsWith("https://${NyConfigV2.getAppServerHostName()}/V2/ProductToCart?")
        ) {
            val mode = if (uri.getQueryParameter("action") == "checkout") BuyNowShoppingCartMode() else DefaultShoppingCartMode()
            AddShoppingCartPresenter(activity, activity.lifecycleScope)
                .addToShoppingCart(uri.getQueryParameter("salePageId").orEmpty(), uri.getQueryParameter("salePageCode").orEmpty(), mode)
        } else {
            (find(url) ?: WebFlowJustLoadUrl()).handleUrl(a, f, view, url)
        }
    }

    fun findOverrideUrlLoading(url: String): OverrideUrlLoading? = find(url)

    fun find(url: String): OverrideUrlLoading? {
        val line = lineShareHandler
        val scheme = Uri.parse(url).scheme?.lowercase()
        return when {
            line != null && line.shareFound -> getDefaultUrlLoading()
            forgetPwdHandler?.isForgetPwdRedirect(url) == true -> OverrideUrlLoading { activity, _, _, _ -> activity?.finish() }
            url == webFlowUrl -> null
            allowRedirect && UrlChecker.isAppScheme(url) -> OverrideUrlLoading { activity, _, _, u ->
                ActivityNavUtils.navigateToUrl(activity, u)
            }
            scheme != null && scheme != "http" && scheme != "https" && scheme != "about" && scheme != "data" &&
                scheme != "javascript" -> getDefaultUrlLoading()
            else -> null
        }
    }
}
