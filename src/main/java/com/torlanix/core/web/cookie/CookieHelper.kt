package com.torlanix.core.web.cookie

import android.webkit.CookieManager

/** Writes cookies into the web views' cookie store. */
object CookieHelper {
    @JvmStatic
    fun setWebViewCookie(url: String, name: String, value: String, domain: String, path: String) {
        CookieManager.getInstance().setCookie(url, "$name=$value; domain=$domain; path=$path")
    }
}
