/*
 * Hosts the design-cloud home page in a Compose column. AndroidView's factory creates one WebView,
 * and its client callbacks write Compose state (back history, title and progress), which
 * recomposes the column. The top bar and progress line are drawn from that state, and the floating
 * toolbox is laid over the web view's bottom-end corner.
 */
package com.torlanix.web.nywebview.quasatra

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.core.web.core.NyWebController
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.share.NyShare
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

/**
 * The design-cloud home page in a WebView. The web view is bound to [webController], then
 * [initProcess] runs once (it loads the page). Once the page has history, a top bar with back,
 * reload and share shows; [showProgressBar] shows the loading progress. [walletLauncher] and
 * [deferredEventService] serve the page's JS bridge, which the controller does not have yet.
 */
@SuppressLint("SetJavaScriptEnabled")
@Suppress("UNUSED_PARAMETER")
@Composable
fun LegacyDcWebView(
    deferredEventService: DeferredEventService?,
    webController: NyWebController,
    showProgressBar: Boolean,
    walletLauncher: WalletLauncher,
    webViewCookieProcessor: WebViewCookieProcessor,
    floatingToolboxView: FloatingToolbox,
    initProcess: () -> Unit,
    onBackButtonClick: () -> Unit,
) {
    // Load progress from 0 to 100 as the chrome client reports it; it starts at 0, so the line
    // shows before the first report.
    var progress by remember { mutableIntStateOf(0) }
    // True once the web view has a page to go back to; it decides whether the top bar shows.
    var canGoBack by remember { mutableStateOf(false) }
    // The page title, which stays empty until the first page finishes.
    var title by remember { mutableStateOf("") }
    // The created WebView, kept so the bar's reload and share can reach it; while it is null,
    // those clicks do nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }

    Column(Modifier.fillMaxSize()) {
        // The first page has no history, so it shows without the bar.
        if (canGoBack) {
            // Reload first sets the cookies for the current URL and then reloads; with no URL it
            // reloads without setting them.
            DcTopAppBar(
                title = title,
                onBackClick = onBackButtonClick,
                onReloadClick = {
                    webView?.let { view -> view.url?.let { webViewCookieProcessor.setupCookies(it) }; view.reload() }
                },
                onShareClick = {
                    webView?.let { view -> NyShare.Builder().setTitle(view.title).setUrl(view.url).build().share(view.context) }
                },
            )
        }
        // The line hides once progress reaches 100.
        if (showProgressBar && progress < 100) {
            // Dividing by 100f scales progress to the indicator's 0 to 1 range, so 45 gives 0.45.
            LinearProgressIndicator(progress = progress / 100f, modifier = Modifier.fillMaxWidth())
        }
        // weight(1f) gives the web view the column's height left over after the bar and the
        // progress line.
        Box(Modifier.weight(1f)) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // The settings are applied before bind and initProcess, so the first load
                        // already runs with them.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            // Checked when a page starts as well as when it finishes, so the bar
                            // follows navigation as soon as it begins.
                            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                canGoBack = view.canGoBack()
                            }

                            override fun onPageFinished(view: WebView, url: String?) {
                                canGoBack = view.canGoBack()
                                // A page without a title stores an empty string, never null.
                                title = view.title ?: ""
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            // Each report overwrites the state, so a new page's low values bring
                            // the line back.
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                progress = newProgress
                            }
                        }
                        // Stored before loading starts, so the bar's actions can reach the view.
                        webView = this
                        // The view is bound before initProcess, which loads the page.
                        webController.bind(this)
                        // Runs only inside the factory, so it runs once per created view and not
                        // on each recomposition.
                        initProcess()
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            // Added after the web view in the Box, so it is drawn over it at the bottom-end
            // corner.
            AndroidView(factory = { floatingToolboxView }, modifier = Modifier.align(Alignment.BottomEnd))
        }
    }
}
