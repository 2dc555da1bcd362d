package com.torlanix.ads.google

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torlanix.ads.google.data.NyGoogleAdItem
import com.torlanix.welcomepage.WelcomePageRepoV2

/** The shop's Google Ad Manager settings saved at launch ("googleadmanager"). */
class NyGoogleAdManagerPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(WelcomePageRepoV2.CONFIG_PREFS, Context.MODE_PRIVATE)

    /** The ads of the search page ("searchPageAdItems"); none when ads are off or not set. */
    fun getSearchPageAdItems(): List<NyGoogleAdItem> {
        val json = prefs.getString("googleadmanager", null) ?: return emptyList()
        return runCatching {
            val setting = JsonParser.parseString(json).asJsonObject
            if (setting.get("isEnabled")?.asBoolean != true) return emptyList()
            setting.getAsJsonArray("searchPageAdItems")?.map { Gson().fromJson(it, NyGoogleAdItem::class.java) }.orEmpty()
        }.getOrDefault(emptyList())
    }
}
