package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The promo code the member typed for the current checkout; cleared once the order is placed or the cart restarts. */
class PromoCodePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.promocode", Context.MODE_PRIVATE)

    var promoCode: String?
        get() = prefs.getString("promoCode", null)
        set(value) = prefs.edit().putString("promoCode", value).apply()

    fun clear() = prefs.edit().clear().apply()
}
