package com.torlanix.base.config

import android.content.Context

/** The web cart (V2) settings kept on the device. */
class ShoppingCartWebViewPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.shoppingcart.webview", Context.MODE_PRIVATE)

    fun isCartV2Enabled(): Boolean = prefs.getBoolean(KEY_CART_V2_ENABLED, false)

    fun setCartV2Enabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_CART_V2_ENABLED, enabled).apply()

    /** The web cart's page: the one the shop set, else the cart page on the shop's web host. */
    fun shoppingCartUrl(): String = prefs.getString(KEY_SHOPPING_CART_URL, null)
        ?: "https://${com.torlanix.core.global.config.NyConfigV2.getWebHost()}/V2/ShoppingCart/Index?shopId=${com.torlanix.core.global.config.NyConfigV2.getShopId()}"

    /** The pay page reports purchases itself (sendTracking) instead of the app reading them from the page. */
    fun isWebTrackingEnabled(): Boolean = prefs.getBoolean(KEY_WEB_TRACKING_ENABLED, false)

    /** The last purchase the web tracking reported, so each is tracked once. */
    fun getLastTransactionId(): String = prefs.getString("lastTransactionId", null).orEmpty()

    fun setLastTransactionId(transactionId: String) = prefs.edit().putString("lastTransactionId", transactionId).apply()

    companion object {
        const val KEY_CART_V2_ENABLED = "isCartV2Enabled"
        const val KEY_WEB_TRACKING_ENABLED = "isWebTrackingEnabled"
        const val KEY_SHOPPING_CART_URL = "shoppingCartUrl"
    }
}
