package com.torlanix.shareprefs

import android.content.Context

/** The shop's details learned at run time, e.g. its name from the shop introduction. */
class ShopInfoPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shop.info", Context.MODE_PRIVATE)

    fun setShopName(shopName: String) {
        prefs.edit().putString("shopName", shopName).apply()
    }
}
