package com.torlanix.module.shoppingcart.v2.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.launchPaymentApp
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver
import com.torlanix.web.nywebview.jsireceiver.track.str

/**
 * The page hands a payment ({url}: the pay service's app link) to the pay app of [overrider]; a web
 * link that is not the app's loads in the cart instead. The payment's result comes back to the page
 * from the pay service, never from here.
 */
class LaunchPaymentAppReceiver(
    eventName: String,
    private val activity: Activity,
    private val overrider: PaymentAppUrlOverrider,
    private val packageName: String?,
) : GsonJsiReceiver<JsonObject>(eventName, JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        val url = data?.str("url") ?: return null
        val intent = overrider.appIntent(url)
        if (intent == null && Uri.parse(url).scheme?.startsWith("http") == true) {
            scope.loadUrl(url)
        } else {
            launchPaymentApp(activity, intent ?: Intent(Intent.ACTION_VIEW, Uri.parse(url)), packageName)
        }
        return null
    }
}
