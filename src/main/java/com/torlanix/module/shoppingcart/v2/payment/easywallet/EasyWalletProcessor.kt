/*
 * Sends easyWallet links to its app, from web navigation or the page's launchEasyWallet; each
 * getter builds a fresh overrider that matches by scheme alone.
 */
package com.torlanix.module.shoppingcart.v2.payment.easywallet

import android.app.Activity
import android.content.Context
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.module.shoppingcart.v2.payment.LaunchPaymentAppReceiver
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** easyWallet: its app links (easywallet:) and the page's launchEasyWallet go to the easyWallet app. */
class EasyWalletProcessor {
    fun jsiEventReceiver(activity: Activity): JsiEventReceiver<*> =
        LaunchPaymentAppReceiver("launchEasyWallet", activity, PaymentAppUrlOverrider(activity, SCHEMES), null)

    /**
     * With no package given, a missing app falls back only to the link's browser_fallback_url or
     * to an intent: link's own package.
     */
    fun urlOverrider(context: Context): UrlOverrider = PaymentAppUrlOverrider(context, SCHEMES)

    private companion object {
        val SCHEMES = setOf("easywallet")
    }
}
