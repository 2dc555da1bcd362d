package com.torlanix.core.web.core

import android.webkit.WebView

/** Drives the WebView bound to it; a URL loaded before binding is loaded on [bind]. */
class NyWebController {
    private var webView: WebView? = null
    private var pendingUrl: String? = null

    fun bind(webView: WebView) {
        this.webView = webView
        pendingUrl?.let { webView.loadUrl(it) }
        pendingUrl = null
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url) ?: run { pendingUrl = url }
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    /** Scrolls the page to its top. */
    fun goTop() {
        webView?.pageUp(true)
    }
}
