package com.torlanix.module.shoppingcart.ui.payready

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.ShoppingCartActivity
import org.json.JSONObject

/**
 * The Taiwan shops' pay-ready page: after checkout it loads the shop's pay page for the order, and each page it finishes
 * goes to [onUrlLoaded] (step header, pay-finish tracking).
 */
class TaiwanPayReadyFragment : PayReadyFragment() {
    override fun getCheckoutUrl(): String = TorlaNixWSConfig.getServerRootUrl() + PAY_PATH

    /**
     * Pay types paid through a payment SDK inside the app (Google Pay / TapPay): no such SDK is in this build, so the page is told,
     * by the shop's title of the pay type (its code when the cart's pay setting has none).
     */
    override fun startPayment(payProcessDataStr: String, paymentType: String) {
        JSONObject(payProcessDataStr)
        val title = (activity as? ShoppingCartActivity)?.paySetting?.payTypeTitles?.get(paymentType) ?: paymentType
        activity?.runOnUiThread {
            Toast.makeText(requireContext(), getString(R.string.shoppingcart_payment_not_in_app, title), Toast.LENGTH_LONG).show()
        }
    }

    override fun createWebViewClient(): WebViewClient = object : MyWebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            onUrlLoaded(url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) loadInitialUrl()
    }

    companion object {
        private const val PAY_PATH = "V2/Pay/Ready"

        /** The pay page of the order [tradesOrderCode] that checkout placed. */
        @JvmStatic
        fun newInstance(tradesOrderCode: String) = TaiwanPayReadyFragment().apply {
            arguments = Bundle().apply {
                putString("com.torlanix.extra.url", TorlaNixWSConfig.getServerRootUrl() + PAY_PATH + "?tradesOrderCode=" + tradesOrderCode)
            }
        }
    }
}
