package com.torlanix.module.shoppingcart.v2.debug

import android.content.Context
import android.net.Uri
import android.util.Log
import com.torlanix.core.web.core.logger.NyWebViewLogFilter
import com.torlanix.core.web.core.logger.NyWebViewLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The debug log's style: each entry with the time it was written. */
fun logStyle(): (String) -> String = { "${SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())} $it" }

/** Marks loads of pages outside the shop's cookie [domain] as "[outer]", where the session is not sent. */
class NyDomainLogFilter(private val domain: String) : NyWebViewLogFilter {
    override fun filter(entry: String): String {
        val url = entry.substringAfter("load ", "").takeIf { it.isNotEmpty() } ?: return entry
        val host = Uri.parse(url).host ?: return entry
        return if (host.equals(domain.substringBefore(':'), true)) entry else "[outer] $entry"
    }
}

/** Sends each entry outside the app too, to Logcat, so a connected debugger sees the log. */
class SendOuterLogFilter(
    @Suppress("unused") private val context: Context,
    private val logger: NyWebViewLogger,
) : NyWebViewLogFilter {
    override fun filter(entry: String): String {
        Log.d("ShoppingCartV2", "${logger.hashCode()}: $entry")
        return entry
    }
}
