package com.torlanix.module.shoppingcart.v2.payment.wechat

import android.app.Activity
import android.net.Uri
import com.torlanix.core.web.core.WebRequestListener
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.module.shoppingcart.v2.payment.LaunchPaymentAppReceiver
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider
import com.torlanix.web.nywebview.back.WebViewBackInterceptor
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/**
 * WeChat Pay: its links (weixin:) and the page's launchWeChatPay go to WeChat. While WeChat's H5
 * pay page (wx.tenpay.com) shows, back goes to the shop's return page it was given (redirect_url)
 * instead of stepping back into the payment.
 */
class WeChatPayProcessor(private val activity: Activity) {
    private val overrider = PaymentAppUrlOverrider(activity, setOf("weixin"), emptySet(), WECHAT_PACKAGE)
    private var redirectUrl: String? = null

    fun jsiEventReceiver(): JsiEventReceiver<*> = LaunchPaymentAppReceiver("launchWeChatPay", activity, overrider, WECHAT_PACKAGE)

    fun urlOverrider(): UrlOverrider = overrider

    /** Keeps the return page of each WeChat pay page that loads. */
    fun webRequestListener(): WebRequestListener = WebRequestListener { url ->
        val uri = Uri.parse(url)
        if (isWeChatPayPage(uri.host)) uri.getQueryParameter("redirect_url")?.let { redirectUrl = it }
    }

    fun backInterceptor(loadUrl: (String) -> Unit, currentUrl: () -> String?, goBack: () -> Unit): WebViewBackInterceptor =
        WebViewBackInterceptor {
            if (!isWeChatPayPage(currentUrl()?.let { Uri.parse(it).host })) return@WebViewBackInterceptor false
            redirectUrl?.let(loadUrl) ?: goBack()
            true
        }

    private fun isWeChatPayPage(host: String?) = host?.endsWith("tenpay.com", true) == true

    private companion object {
        const val WECHAT_PACKAGE = "com.tencent.mm"
    }
}
