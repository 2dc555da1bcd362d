package com.torlanix.core.web.core

import android.webkit.DownloadListener
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.torlanix.core.web.core.logger.NyWebViewLogger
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

    /** The URL of the page starting or shown, for the debug page. */
    val webViewUrl = MutableLiveData<String>()

    private val urlOverriders = mutableListOf<UrlOverrider>()
    private val webRequestListeners = mutableListOf<WebRequestListener>()
    private var downloadListener: DownloadListener? = null
    private var logger: NyWebViewLogger? = null
    private var clearHistoryOnPageFinished = false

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

    fun addWebRequestListener(listener: WebRequestListener) {
        webRequestListeners.add(listener)
    }

    fun setupDownloadListener(listener: DownloadListener) {
        downloadListener = listener
        webView?.setDownloadListener(listener)
    }

    /** God mode: the page's web contents can be inspected (remote debugging). */
    fun enableGodMod(enabled: Boolean) = WebView.setWebContentsDebuggingEnabled(enabled)

    /** The logger is told every page start and console message from now on. */
    fun installLogger(logger: NyWebViewLogger) {
        this.logger = logger
    }

    /** The web view tells each page that starts loading; the request listeners and logger hear it. */
    fun onPageStarted(url: String) {
        webViewUrl.value = url
        logger?.log("load $url")
        webRequestListeners.forEach { it.onRequest(url) }
    }

    /** The web view tells each page that finished loading; a history clear waiting for it runs now. */
    fun onPageFinished() {
        if (clearHistoryOnPageFinished) {
            clearHistoryOnPageFinished = false
            clearHistory()
        }
    }

    fun onConsoleMessage(message: String) {
        logger?.log("console $message")
    }

    /** The URL of the page shown, or the one waiting for the web view. */
    val currentUrl: String? get() = webView?.url ?: pendingUrl

    val userAgent: String get() = webView?.settings?.userAgentString.orEmpty()

    fun executeJsExecutor(executor: JsTask) = scope.executeJs(executor)

    fun clearHistory() = scope.clearHistory()

    /** Clears the history once the page now loading has finished, so that it is the only page left. */
    fun clearHistoryAfterLoad() {
        clearHistoryOnPageFinished = true
    }

    fun bind(webView: WebView) {
        this.webView = webView
        downloadListener?.let { webView.setDownloadListener(it) }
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
