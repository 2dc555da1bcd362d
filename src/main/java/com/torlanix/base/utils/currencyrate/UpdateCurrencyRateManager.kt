package com.torlanix.base.utils.currencyrate

import android.content.Context
import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow

/** Fetches the shop's currency rates (code to rate against the shop's currency) and saves them. */
class UpdateCurrencyRateManager(private val context: Context) {
    suspend fun update() {
        val rates = WebApiClient.getCurrencyRates(NyConfigV2.getShopId()).dataOrThrow()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_RATES, rates?.toString()).apply()
    }

    companion object {
        const val PREFS = "com.torlanix.currencyrate"
        const val KEY_RATES = "rates"
    }
}
