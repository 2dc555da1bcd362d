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

    /** The shop's own web pages (same host), where the member's session is used. */
    fun isSameSiteUrl(url: String?): Boolean = isShopUrl(url)

    /** Payment and member pages of the shop: the window is secured (no capture) while they show. */
    fun isScreenSecureUrl(url: String?): Boolean =
        isShopUrl(url) && SECURE_PATHS.any { containsPath(url!!, it) }

    /** The URL's path contains [path] (case-insensitive). */
    fun containsPath(url: String, path: String): Boolean =
        Uri.parse(url).path?.contains(path, true) == true

    /** The URL's path is [path] (case-insensitive, a trailing slash ignored). */
    fun matchesPath(url: String, path: String): Boolean =
        Uri.parse(url).path?.trimEnd('/').equals(path.trimEnd('/'), true)

    /** The URL's path contains the path of [pattern] (a full URL or a path; case-insensitive). */
    fun isMatch(url: String?, pattern: String): Boolean =
        url != null && containsPath(url, Uri.parse(pattern).path ?: pattern)

    /** A JKO Pay app link. */
    fun isJkoPayUrl(url: String?): Boolean =
        url?.let { Uri.parse(it) }?.let { it.scheme.equals("jkos", true) || it.host?.endsWith("jkopay.com", true) == true } == true

    private val SECURE_PATHS = listOf("/V2/ShoppingCart", "/V2/Pay", "/V2/MyAccount", "/V2/VipMember", "/V2/TradesOrder", "/V2/ThirdPartyPayment")
}
