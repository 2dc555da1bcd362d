package com.torlanix.core.web.cookie

import android.webkit.CookieManager

/** Writes cookies into the web views' cookie store. */
object CookieHelper {
    @JvmStatic
    fun setWebViewCookie(url: String, name: String, value: String, domain: String, path: String) {
        CookieManager.getInstance().setCookie(url, "$name=$value; domain=$domain; path=$path")
    }

    /** The cookies the web views send to [url], by name. */
    @JvmStatic
    fun getWebViewCookieMap(url: String): Map<String, String> =
        CookieManager.getInstance().getCookie(url).orEmpty().split(";").map { it.trim() }.filter { "=" in it }
            .associate { it.substringBefore("=") to it.substringAfter("=") }

    /** Clears the web views' cookies and writes the member's session cookies again. */
    @JvmStatic
    fun reInitWebViewCookie() {
        CookieManager.getInstance().removeAllCookies(null)
        com.torlanix.web.WebViewCookieProcessor().setDefaultCookies()
    }
}
