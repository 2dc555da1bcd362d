/*
 * Answers the page with a JSON object that maps each requested package name to whether
 * PackageManager finds it.
 */
package com.torlanix.module.shoppingcart.v2.jsireceiver.appinfo

import android.app.Activity
import android.content.pm.PackageManager
import com.google.gson.JsonObject
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver

/** The page asks which payment apps are installed ({packageNames: [...]}): answered {packageName: installed}. */
class Check3rdPartyAppStatus(private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("check3rdPartyAppStatus", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String {
        // No data or no "packageNames" array gives an empty list and the answer "{}". A repeated
        // name is written once, because addProperty replaces an existing key.
        val names = data?.getAsJsonArray("packageNames")?.map { it.asString }.orEmpty()
        return JsonObject().apply { names.forEach { addProperty(it, isInstalled(it)) } }.toString()
    }

    /**
     * Only the throw matters; the returned PackageInfo is unused. Under Android's package
     * visibility rules, a package the app cannot see also reports false.
     */
    private fun isInstalled(packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
