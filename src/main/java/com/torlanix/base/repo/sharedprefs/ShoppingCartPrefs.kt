package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The native cart's saved state: the send-to-cart code being processed, and the member's cart view choices. */
class ShoppingCartPrefs private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shoppingcart", Context.MODE_PRIVATE)

    fun setSendToCartCode(code: String?) = prefs.edit().putString("sendToCartCode", code).apply()

    fun getSendToCartCode(): String? = prefs.getString("sendToCartCode", null)

    /** Whether the cart opens on its preview page first. */
    fun isPreviewEnabled(): Boolean = prefs.getBoolean("isPreviewEnabled", false)

    /** Whether the member hid the add-on (buy extra) rows. */
    fun isBuyExtraHidden(): Boolean = prefs.getBoolean("isBuyExtraHidden", false)

    /** The shipping choice kept while the member moves between the cart's pages; null clears it. */
    fun saveShippingInfo(shippingInfo: String?) = prefs.edit().putString("shippingInfo", shippingInfo).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ShoppingCartPrefs(context.applicationContext)
    }
}
