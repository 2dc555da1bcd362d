/*
 * Wraps a WebView in Compose through AndroidView. The factory builds the view once, so the flags
 * and callbacks from that first call stay in place afterwards. The clients pass console messages,
 * link loads, page starts and finished pages on to the controller. The controller is bound only
 * after those clients are set, and onCreate runs after the binding.
 */
package com.torlanix.web.nywebview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.core.web.core.NyWebController

/**
 * A WebView driven by [webController]: links go to the controller's URL overriders first, the
 * page title goes to its webViewTitle. [onCreate] runs once the controller is bound to the view.
 * [backgroundTransparent] lets what is behind show through; [onExportCookies] runs when a page has loaded.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun NyServiceControWebView(webController: NyWebController, modifier: Modifier = Modifier, onCreate: () -> Unit = {},
    backgroundTransparent: Boolean = false, onExportCookies: () -> Unit = {}) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                if (backgroundTransparent) setBackgroundColor(Color.TRANSPARENT)
                webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        webController.onConsoleMessage(consoleMessage.message())
                        // Returning false leaves the message unhandled by this client, so the
                        // WebView's default handling still runs.
                        return false
                    }
                }
                webViewClient = object : WebViewClient() {
                    // If the controller returns true, the WebView does not load the link itself;
                    // false lets it load normally.
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                        webController.overrideUrl(request.url.toString())

                    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                        // A null url is dropped, so the controller never gets onPageStarted with
                        // null.
                        url?.let { webController.onPageStarted(it) }
                    }

                    override fun onPageFinished(view: WebView, url: String?) {
                        // The title is stored before onPageFinished, so the controller already
                        // sees the new title there. A page without a title gives an empty string.
                        webController.webViewTitle.value = view.title.orEmpty()
                        webController.onPageFinished()
                        onExportCookies()
                    }
                }
                // Binding after the clients are set means the controller receives events from the
                // first load, and onCreate then runs with the controller already bound.
                webController.bind(this)
                onCreate()
            }
        },
        modifier = modifier,
    )
}
