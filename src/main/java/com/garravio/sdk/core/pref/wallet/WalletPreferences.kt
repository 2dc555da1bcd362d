package com.garravio.sdk.core.pref.wallet

import android.content.Context
import java.util.Locale

/** The wallet's own settings on the device. */
class WalletPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("com.garravio.sdk.wallet", Context.MODE_PRIVATE)

    data class WalletLocale(val languageCode: String, val countryCode: String)

    /** The wallet's language: the one chosen in the wallet, else the device's. */
    fun locale(): WalletLocale = WalletLocale(
        prefs.getString("languageCode", null) ?: Locale.getDefault().language,
        prefs.getString("countryCode", null) ?: Locale.getDefault().country,
    )

    fun isScreenshotDialogShown(): Boolean = prefs.getBoolean("screenshotDialogShown", false)

    fun setScreenshotDialogShown(shown: Boolean) = prefs.edit().putBoolean("screenshotDialogShown", shown).apply()
}
