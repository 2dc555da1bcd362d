package com.torlanix.utils

import android.content.Context
import com.google.gson.JsonParser
import com.torlanix.base.utils.currencyrate.UpdateCurrencyRateManager

/** The currency rates in use: loaded from what the launch saved, and used to convert prices. */
class CurrencyRateProcessor private constructor(private val context: Context) {
    /** Rate of each currency code against the shop's currency. */
    var rates: Map<String, Double> = emptyMap()
        private set

    fun updateRate() {
        val saved = context.getSharedPreferences(UpdateCurrencyRateManager.PREFS, Context.MODE_PRIVATE)
            .getString(UpdateCurrencyRateManager.KEY_RATES, null) ?: return
        rates = JsonParser.parseString(saved).asJsonObject.entrySet().associate { it.key to it.value.asDouble }
    }

    companion object {
        @Volatile
        private var instance: CurrencyRateProcessor? = null

        fun getInstance(context: Context): CurrencyRateProcessor =
            instance ?: synchronized(this) { instance ?: CurrencyRateProcessor(context.applicationContext).also { instance = it } }
    }
}
