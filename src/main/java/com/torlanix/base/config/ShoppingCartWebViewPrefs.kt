package com.torlanix.base.config

import android.content.Context

/** The web cart (V2) settings kept on the device. */
class ShoppingCartWebViewPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shoppingcart.webview", Context.MODE_PRIVATE)

    fun isCartV2Enabled(): Boolean = prefs.getBoolean(KEY_CART_V2_ENABLED, false)

    companion object {
        const val KEY_CART_V2_ENABLED = "isCartV2Enabled"
    }
}
