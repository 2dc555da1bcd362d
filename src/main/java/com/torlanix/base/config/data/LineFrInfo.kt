package com.torlanix.base.config.data

import android.content.Context

/** The LINE friend (FR) id the app was opened with, until it is sent to the shop. */
class LineFrInfo(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.line.fr", Context.MODE_PRIVATE)

    val lineFrId: String get() = prefs.getString("lineFrId", "") ?: ""

    fun clear() = prefs.edit().clear().apply()

    companion object {
        /** The FR id saved for this launch, read from the app's preferences ("" when none). */
        @JvmStatic
        fun getFrCodeMemoryCache(): String = LineFrInfo(com.torlanix.TorlaNixApp.getAppContext()).lineFrId
    }
}
