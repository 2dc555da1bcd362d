package com.torlanix.web

import android.net.Uri
import android.webkit.CookieManager
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore

/**
 * Puts the member's session cookies (AUTH, uAUTH from TorlaNixCookieStore) into the WebView
 * cookie store for the shop's web host and the host of the page about to load. A missing value is
 * written empty, so a logged-out member's old session is not sent.
 */
class WebViewCookieProcessor {
    /** The session cookies for the shop's web host, before any page is known. */
    fun setDefaultCookies() = setupCookies("https://${NyConfigV2.getWebHost()}")

    fun setupCookies(url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val hosts = setOfNotNull(NyConfigV2.getWebHost(), Uri.parse(url).authority)
        val cookies = listOf(
            TorlaNixCookieStore.AUTH to (TorlaNixCookieStore.getAuth() ?: ""),
            TorlaNixCookieStore.U_AUTH to (TorlaNixCookieStore.getUAuth() ?: ""),
        )
        hosts.forEach { host ->
            cookies.forEach { (name, value) -> cookieManager.setCookie("https://$host", "$name=$value; path=/") }
        }
        cookieManager.flush()
    }
}
