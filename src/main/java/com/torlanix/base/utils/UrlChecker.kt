package com.torlanix.base.utils

import android.net.Uri
import com.torlanix.core.global.config.NyConfigV2

/** Tells the shop's own links apart from others. */
object UrlChecker {
    /** An http(s) link to the shop's web host. */
    fun isShopUrl(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        return (uri.scheme.equals("https", true) || uri.scheme.equals("http", true)) &&
            uri.authority.equals(NyConfigV2.getWebHost(), true)
    }

    /** A link in the app's own scheme (NyConfigV2.getAppScheme()). */
    fun isAppScheme(url: String?): Boolean =
        url?.let { Uri.parse(it).scheme }?.equals(NyConfigV2.getAppScheme(), true) == true
}
