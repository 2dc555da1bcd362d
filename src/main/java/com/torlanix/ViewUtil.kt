package com.torlanix

import android.content.Context
import android.net.ConnectivityManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.torlanix.core.global.config.NyConfigV2

/** Settings every in-app web view shares. */
object ViewUtil {
    /** Page scripts and storage on, cached pages used while offline, debugging only in debug builds. */
    @JvmStatic
    fun configureWebView(webView: WebView?) {
        webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode =
            if (isOnline(webView)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        WebView.setWebContentsDebuggingEnabled(NyConfigV2.isLogEnabled())
    }

    private fun isOnline(webView: WebView): Boolean {
        val cm = webView.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** A content web view inside a page (store introduction, notes): links stay in the view; scripts stay as the caller set them. */
    @JvmStatic
    fun setupWebView(webView: WebView?) {
        webView ?: return
        webView.webViewClient = android.webkit.WebViewClient()
        webView.isVerticalScrollBarEnabled = false
    }
}
