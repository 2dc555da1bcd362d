package com.torlanix.module.shoppingcart.v2.payment.alipay

import android.app.Activity
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.module.shoppingcart.v2.payment.LaunchPaymentAppReceiver
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** AliPay (mainland): its pay links (alipays:, alipay.com pay pages) and the page's launchAliPay go to the AliPay app. */
class AliPayProcessor(private val activity: Activity) {
    private val overrider = PaymentAppUrlOverrider(activity, setOf("alipays", "alipay"), emptySet(), ALIPAY_PACKAGE)

    fun jsiEventReceiver(): JsiEventReceiver<*> = LaunchPaymentAppReceiver("launchAliPay", activity, overrider, ALIPAY_PACKAGE)

    fun urlOverrider(): UrlOverrider = overrider

    private companion object {
        const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
    }
}

/** AlipayHK links that other pay services (e.g. 2C2P) hand on go to the AlipayHK app. */
class AliPayUrlOverriderForThirdParty(activity: Activity) :
    PaymentAppUrlOverrider(activity, setOf("alipayhk"), emptySet(), "hk.alipay.wallet")
