package com.torlanix.core.web.core

import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.executor.JsTask
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.web.compactjsi.CommonJsInterface
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** Drives the WebView bound to it; a URL loaded before binding is loaded on [bind]. */
class NyWebController {
    private var webView: WebView? = null
    private var pendingUrl: String? = null

    /** The title of the page shown; the web view that shows it sets it. */
    val webViewTitle = MutableLiveData<String>()

    private val urlOverriders = mutableListOf<UrlOverrider>()

    /** The page's "android" bridge, added to the web view once the first receiver is added. */
    private var jsInterface: CommonJsInterface? = null

    private val scope = object : NyWebControllerScope {
        override fun executeJs(task: JsTask) {
            webView?.post { webView?.evaluateJavascript(task.getScript()) { task.onResult(it) } }
        }

        override fun loadUrl(url: String) = this@NyWebController.loadUrl(url)

        override fun clearHistory() {
            webView?.clearHistory()
        }
    }

    fun addJsiEventReceiver(receiver: JsiEventReceiver<*>) {
        val bridge = jsInterface ?: CommonJsInterface(scope).also { jsInterface = it; webView?.addJavascriptInterface(it, "android") }
        bridge.registerReceiver(receiver)
    }

    fun addJsiEventReceivers(receivers: List<JsiEventReceiver<*>>) = receivers.forEach(::addJsiEventReceiver)

    fun addUrlOverrider(overrider: UrlOverrider) {
        urlOverriders.add(overrider)
    }

    /** True when one of the URL overriders took [url] over; the web view then does not load it. */
    fun overrideUrl(url: String): Boolean = urlOverriders.any { it.overrideUrl(url) }

    fun bind(webView: WebView) {
        this.webView = webView
        jsInterface?.let { webView.addJavascriptInterface(it, "android") }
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
