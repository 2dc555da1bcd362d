package com.torlanix.ads.google

import android.content.Context
import com.google.gson.JsonParser
import com.torlanix.TorlaNixApp
import com.torlanix.welcomepage.WelcomePageRepoV2

/** Whether the shop uses Google Ad Manager: the "googleadmanager" settings saved at launch. */
object NyGoogleAdManagerSdkManager {
    @JvmStatic
    fun isEnabled(): Boolean {
        val json = TorlaNixApp.getAppContext()
            .getSharedPreferences(WelcomePageRepoV2.CONFIG_PREFS, Context.MODE_PRIVATE)
            .getString("googleadmanager", null) ?: return false
        return runCatching { JsonParser.parseString(json).asJsonObject.get("isEnabled")?.asBoolean == true }.getOrDefault(false)
    }
}
