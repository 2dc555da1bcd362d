package com.torlanix.customui

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow

/** The shop's custom UI settings (sections of pages and bars), saved as the server gives them. */
class CustomUIRepo(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.customui", Context.MODE_PRIVATE)

    suspend fun fetchAndSave() {
        prefs.edit().putString(KEY, WebApiClient.getCustomUI(NyConfigV2.getShopId()).dataOrThrow()?.toString()).apply()
    }

    fun getSaved(): JsonObject? = prefs.getString(KEY, null)?.let { JsonParser.parseString(it).asJsonObject }

    private companion object {
        const val KEY = "customUI"
    }
}
