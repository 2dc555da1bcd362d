package com.torlanix.utils

import android.content.Context
import android.webkit.CookieManager
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.web.WebViewCookieProcessor

/**
 * The web cart's session cookies on the shop's web host: set from the app's session, removed before
 * each reset, and exported back (a login or logout made in the cart page becomes the app's session).
 */
class ShoppingCartWebViewCookieProcessor(@Suppress("unused") private val context: Context) {
    private val cookieManager: CookieManager get() = CookieManager.getInstance()

    fun setup() = cookieManager.setAcceptCookie(true)

    fun cookieDomain(): String = NyConfigV2.getWebHost()

    fun setCookies() = WebViewCookieProcessor().setDefaultCookies()

    fun removeCookies() {
        listOf(TorlaNixCookieStore.AUTH, TorlaNixCookieStore.U_AUTH).forEach {
            cookieManager.setCookie("https://${cookieDomain()}", "$it=; path=/; max-age=0")
        }
        cookieManager.flush()
    }

    fun exportCookies() {
        val cookies = cookieManager.getCookie("https://${cookieDomain()}").orEmpty().split(";")
            .map { it.trim().split("=", limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
        listOf(TorlaNixCookieStore.AUTH, TorlaNixCookieStore.U_AUTH).forEach { name ->
            cookies[name]?.let { TorlaNixCookieStore.save(name, it) }
        }
    }
}
