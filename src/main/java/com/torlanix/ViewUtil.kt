package com.torlanix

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
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        WebView.setWebContentsDebuggingEnabled(NyConfigV2.isLogEnabled())
    }

    /** A content web view inside a page (store introduction, notes): links stay in the view; scripts stay as the caller set them. */
    @JvmStatic
    fun setupWebView(webView: WebView?) {
        webView ?: return
        webView.webViewClient = android.webkit.WebViewClient()
        webView.isVerticalScrollBarEnabled = false
    }
}
