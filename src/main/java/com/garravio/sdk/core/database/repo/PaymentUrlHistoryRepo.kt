/*
 * Stores opened payment URLs in private shared preferences, as one newline-joined string under
 * "urls".
 */
package com.garravio.sdk.core.database.repo

import android.content.Context

/** The payment pages the wallet opened, newest last. */
class PaymentUrlHistoryRepo(context: Context) {
    private val prefs = context.getSharedPreferences("com.garravio.sdk.payment.urls", Context.MODE_PRIVATE)

    /**
     * Reads the list, appends, then rewrites the whole string; duplicates are kept.
     */
    fun add(url: String) = prefs.edit().putString("urls", (urls() + url).joinToString("\n")).apply()

    fun urls(): List<String> = prefs.getString("urls", null)?.split("\n").orEmpty()
}
