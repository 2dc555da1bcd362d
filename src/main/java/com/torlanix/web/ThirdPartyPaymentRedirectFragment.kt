/*
 * Loads a payment-confirmation page built from the web host and a data key from the arguments, and
 * closes once navigation reaches a finish path. The type and data are read lazily from the
 * fragment arguments. The type is first read in onCreate or when the web client is created, which
 * picks how URLs are handled.
 */
package com.torlanix.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torlanix.base.utils.UrlChecker
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.core.global.config.NyConfigV2

class ThirdPartyPaymentRedirectFragment : WebViewWithControlsFragment() {

    /**
     * A missing type key falls back to the name "None", which valueOf must find in the enum; any
     * unknown name throws IllegalArgumentException.
     */
    val type: ThirdPartyPaymentRedirectType by lazy { parseRedirectType() }

    val data: String? by lazy { parseRedirectData() }

    override fun createWebViewClient(): WebViewClient {
        return ThirdPartyPaymentRedirectWebViewClient(type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only one type sets a start URL here; any other type leaves initialUrl as the base class
        // has it.
        when (type) {
            ThirdPartyPaymentRedirectType.JKOPay -> {
                initialUrl = "https://${NyConfigV2.getWebHost()}/V2/ThirdPartyPayment/JkoPaymentConfirm?k=$data"
            }
            else -> {}
        }
    }

    inner class ThirdPartyPaymentRedirectWebViewClient(
        val type: ThirdPartyPaymentRedirectType
    ) : MyWebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return when (type) {
                ThirdPartyPaymentRedirectType.JKOPay -> {
                    // On the finish path, the URL is handed to SchemeRouter and the activity is
                    // finished. Returning true keeps the WebView from loading it.
                    if (UrlChecker.matchesPath(url, "/pay/finish")) {
                        SchemeRouter.routeUrl(context, url)
                        activity?.finish()
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
                else -> super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    private fun parseRedirectType(): ThirdPartyPaymentRedirectType {
        // Both values come from string arguments under fixed keys; data may be null.
        val typeCode = arguments?.getString("com.torlanix.thirdpartypaymentredirect.type") ?: "None"
        return ThirdPartyPaymentRedirectType.valueOf(typeCode)
    }

    private fun parseRedirectData(): String? {
        return arguments?.getString("com.torlanix.thirdpartypaymentredirect.data")
    }
}
