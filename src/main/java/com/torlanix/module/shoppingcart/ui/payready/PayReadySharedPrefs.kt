package com.torlanix.module.shoppingcart.ui.payready

import android.content.Context

/** The last order the pay-ready page tracked as a purchase, so a reload does not track it again. */
class PayReadySharedPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.payready", Context.MODE_PRIVATE)

    fun getTransactionId(): String? = prefs.getString("transactionId", null)

    fun setTransactionId(transactionId: String) = prefs.edit().putString("transactionId", transactionId).apply()
}
