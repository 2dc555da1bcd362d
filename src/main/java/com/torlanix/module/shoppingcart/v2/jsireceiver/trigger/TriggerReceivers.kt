package com.torlanix.module.shoppingcart.v2.jsireceiver.trigger

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.torlanix.TorlaNixApp
import com.torlanix.base.utils.currencyrate.UpdateCurrencyRateManager
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.module.shoppingcart.v2.urloverrider.launchPaymentApp
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver
import com.torlanix.web.nywebview.jsireceiver.track.str
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The page asks to install a payment app ({packageName}): its store page opens. */
class RequestInstall3rdPartyApp(private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("requestInstall3rdPartyApp", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        val packageName = data?.str("packageName") ?: return null
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))) }
        return null
    }
}

/** The page asks to open a payment app ({url} in the app, else {packageName}); a missing app's store page opens. */
class LaunchThirdPartyApp(private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("launchThirdPartyApp", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        data ?: return null
        val packageName = data.str("packageName")
        val intent = data.str("url")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(packageName) }
            ?: packageName?.let { activity.packageManager.getLaunchIntentForPackage(it) ?: Intent(Intent.ACTION_MAIN).setPackage(it) }
            ?: return null
        launchPaymentApp(activity, intent, packageName)
        return null
    }
}

/** The page changed the currency: the app fetches the shop's currency rates again; answered with the app's currency. */
class UpdateCurrencyRateReceiver(private val nyLocaleConfig: NyLocaleConfig) :
    GsonJsiReceiver<JsonObject>("updateCurrencyRate", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { UpdateCurrencyRateManager(TorlaNixApp.getAppContext()).update() }
        }
        return nyLocaleConfig.currencyName
    }
}
