package com.torlanix.base.utils.locale

import android.content.Context
import android.content.res.Configuration
import com.torlanix.core.global.config.NyConfigV2
import java.util.Locale

/**
 * The language the member chose among the shop's languages (saved by the launch's language step),
 * else the device's.
 */
object LocaleUtils {
    const val PREFS = "com.torlanix.locale"
    const val KEY_LANGUAGE = "language"

    @JvmStatic
    fun getCurrentLocale(context: Context): Locale =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()

    @JvmStatic
    fun saveLanguage(context: Context, languageTag: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, languageTag).apply()
    }

    /** A context whose resources use the current locale. */
    @JvmStatic
    fun wrapContext(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(getCurrentLocale(context))
        return context.createConfigurationContext(config)
    }

    /** The currency of a locale's country (TWD for zh-TW); the shop's currency when it has none. */
    @JvmStatic
    fun getCurrency(locale: Locale): Currency =
        Currency(runCatching { java.util.Currency.getInstance(locale).currencyCode }.getOrNull() ?: NyConfigV2.getCurrency())

    data class Currency(val code: String)
}
