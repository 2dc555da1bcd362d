package com.torlanix.web

import android.webkit.JavascriptInterface
import android.webkit.WebView

/** The older "Android" page bridge: pages may close their own history. */
class WebAppInterface(private val webView: WebView) {
    @JavascriptInterface
    fun clearHistory() {
        webView.post { webView.clearHistory() }
    }
}
