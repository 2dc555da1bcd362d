package com.torlanix.module.shoppingcart.v2.payment.twoctwop

import android.app.Activity
import android.net.Uri
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.web.core.WebRequestListener
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.module.shoppingcart.v2.payment.LaunchPaymentAppReceiver
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** 2C2P: its payment page loads in the cart (launch2C2P {url}); its wallet links (intent:) go to that wallet app. */
class TwoCTwoPProcessor(private val activity: Activity) {
    private val overrider = PaymentAppUrlOverrider(activity, setOf("twoctwop", "pgw"))

    fun jsiEventReceiver(): JsiEventReceiver<*> = LaunchPaymentAppReceiver("launch2C2P", activity, overrider, null)

    fun urlOverrider(): UrlOverrider = overrider
}

/** 2C2P's payment came back to the shop's finish page: the cart badge takes the server's count (the cart was emptied). */
class TwoCTwoPPayFinishRequestListener : WebRequestListener {
    override fun onRequest(url: String) {
        val path = Uri.parse(url).path.orEmpty()
        if (path.contains("2c2p", true) && path.contains("finish", true)) ShoppingCartCountHelper.refreshCount(null)
    }
}
