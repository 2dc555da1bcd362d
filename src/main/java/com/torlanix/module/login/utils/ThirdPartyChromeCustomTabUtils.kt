/*
 * Decides whether login can open pages in a Custom Tab. This requires the config flag to be on and
 * at least one installed browser that supports Custom Tabs. queryCustomTabBrowsers lists the
 * activities that handle browsable https VIEW intents and keeps those whose package also resolves
 * the Custom Tabs service. hasCustomTabBrowser turns that list into a boolean.
 */
package com.torlanix.module.login.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.torlanix.core.global.config.NyConfigV2

@Suppress("DEPRECATION")
object ThirdPartyChromeCustomTabUtils {
    private fun queryCustomTabBrowsers(context: Context): ArrayList<ResolveInfo> {
        val pm = context.packageManager
        val activityIntent = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(
                Uri.fromParts("https", "", null),
            )
        // Lists every activity that can open a browsable https link, which covers the installed
        // browsers.
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = resolvedActivityList
            .map { info ->
                val serviceIntent = Intent()
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                // A browser counts only if its own package also exposes the Custom Tabs service.
                // Other browsers are dropped through the null result and filterNotNull.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    return@map info
                }
                null
            }.filterNotNull()
        return ArrayList(packagesSupportingCustomTabs)
    }

    // check browser app is exist
    private fun hasCustomTabBrowser(context: Context): Boolean {
        // Any exception from the package queries counts as no browser being found.
        try {
            val tabBrowsers = queryCustomTabBrowsers(context)
            return tabBrowsers.size > 0
        } catch (ignore: Exception) {
            // do nothing
        }
        return false
    }

    /**
     * Because && short-circuits, the package queries run only when the login config enables Custom
     * Tabs.
     */
    fun isCustomTabsAvailable(context: Context): Boolean {
        // need to check Ny App Config and has custom chrome tab browser
        return NyConfigV2.getLoginConfig().isChromeCustomTabEnabled() && hasCustomTabBrowser(context)
    }
}
