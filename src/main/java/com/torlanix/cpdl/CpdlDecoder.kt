package com.torlanix.cpdl

import android.util.Base64
import com.torlanix.core.global.config.NyConfigV2

/**
 * CPDL app links carry their target link and tracking JSON as URL-safe Base64 path and query
 * parts. decode gives the text back, or null when the part is not valid Base64.
 */
class CpdlDecoder {
    fun decode(encoded: String): String? =
        try {
            String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
}

/**
 * A decoded CPDL target may only open the shop's own pages: its web host over http(s), or the
 * app's own scheme. Anything else (other hosts, javascript:, intent:, file: ...) is blocked.
 */
fun isBlockedCpdlUrl(url: String): Boolean {
    val uri = android.net.Uri.parse(url)
    return when (uri.scheme?.lowercase()) {
        NyConfigV2.getAppScheme() -> false
        "http", "https" -> uri.encodedAuthority != NyConfigV2.getWebHost()
        else -> true
    }
}
