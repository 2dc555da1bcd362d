package com.torlanix.web.nywebview.quasatra

import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.core.design.cloud.QuasaTraInitializer
import com.torlanix.core.web.core.NyWebController
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

/** Design-cloud pages: the web-view home page's start, and reloading the current native page. */
object DCWebViewUtils {
    /**
     * Starts the design-cloud home page in the web view: in a debuggable build the web view's
     * content debugging is switched on, then the member's cookies are set for [destination] and
     * it is loaded. [walletLauncher] and [deferredEventService] serve the page's JS bridge, which
     * the controller does not have yet.
     */
    @Suppress("UNUSED_PARAMETER")
    fun addCDCWebViewDebugFlag(
        webContext: Context,
        controller: NyWebController,
        webViewCookieProcessor: WebViewCookieProcessor,
        destination: String,
        walletLauncher: WalletLauncher,
        deferredEventService: DeferredEventService?,
    ) {
        if (webContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webViewCookieProcessor.setupCookies(destination)
        controller.loadUrl(destination)
    }

    /** Sets the member's cookies on the design-cloud app again before a reload. */
    fun prepareReload(context: Context) {
        val app = QuasaTraAppProvider.getInstance().getQuasaTraApp() ?: return
        QuasaTraInitializer.setupCookies(app, context)
    }

    @Suppress("UNUSED_PARAMETER")
    fun reload(context: Context) {
        QuasaTraAppProvider.getInstance().getQuasaTraApp()?.appGlobal?.reloadCurrentPage()
    }
}
