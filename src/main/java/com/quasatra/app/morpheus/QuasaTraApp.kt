package com.quasatra.app.morpheus

import android.content.Context

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.forceWebView.ForceWebViewChecker
import com.quasatra.app.morpheus.httpclient.NetworkChecker
import com.quasatra.app.morpheus.model.cookie.DCCookie
import com.quasatra.app.morpheus.platformevent.PlatformEventCenter
import com.quasatra.app.morpheus.report.ReportData
import com.quasatra.app.morpheus.report.Reporter
import com.quasatra.app.morpheus.report.ReporterStore

import java.net.URI
import java.util.Locale

/**
 * The design-cloud (QuasaTra) app object: one per process. The host app sets it up (cookies,
 * network checker, debugger and reporter, JMESPath choice) and then calls initialize().
 */
class QuasaTraApp(context: Context) {
    val appGlobal = AppGlobal {
        context.applicationContext.assets.open("quasatra/jmespath.js").bufferedReader().use { it.readText() }
    }
    val platformEventCenter = PlatformEventCenter()
    val forceWebViewChecker = ForceWebViewChecker(this)

    /** Language tag of the device when the app was created, e.g. "zh-TW"; page paths may start with it. */
    val defaultLang: String = Locale.getDefault().toLanguageTag()

    /** Receives engine error reports; null means they are dropped. */
    var reporter: ((ReportData) -> Unit)? = null
        set(value) {
            field = value
            ReporterStore.reporter = value?.let { report -> Reporter { report(it) } }
        }

    /** Receives the debug info the user sends from a page's debug panel. */
    var debugger: ((DebugInfo) -> Unit)? = null
        set(value) {
            field = value
            appGlobal.debugger = value
        }

    var networkChecker: NetworkChecker? = null

    /** true: JMESPath runs natively first; false: only through QuickJS. */
    var nativeJmespathIsEnable: Boolean = false

    var isDebuggable: Boolean = false
        private set

    var isInitialized: Boolean = false
        private set

    /** File of the local cookie store, set by setupCookie. */
    var cookieStorePath: String? = null
        private set

    /** Gives the host app's cookies; called each time the cookies are needed. */
    var cookiesProvider: (() -> List<DCCookie>)? = null
        private set

    init {
        initPlatform(context.applicationContext)
    }

    fun setupCookie(path: String, cookiesProvider: () -> List<DCCookie>) {
        cookieStorePath = path
        this.cookiesProvider = cookiesProvider
    }

    fun debuggable(isDebuggable: Boolean) {
        this.isDebuggable = isDebuggable
    }

    /** Marks the set-up as complete; pages may be opened from now on. */
    fun initialize() {
        isInitialized = true
    }

    /**
     * True when path, without a leading language segment for lang, fits routePath segment by
     * segment; ":name" and "{name}" segments of routePath match any one segment.
     */
    fun matchedRoutePath(path: String, lang: String, routePath: String): Boolean {
        val segments = path.substringBefore('?').trim('/').split('/')
            .let { if (it.firstOrNull().equals(lang, ignoreCase = true)) it.drop(1) else it }
        val pattern = routePath.substringBefore('?').trim('/').split('/')
        return segments.size == pattern.size && pattern.zip(segments).all { (p, s) ->
            p == s || p.startsWith(":") || (p.startsWith("{") && p.endsWith("}"))
        }
    }

    /** True when url is a page of the design-cloud domain; answered at once from the current state. */
    @Suppress("UNUSED_PARAMETER")
    fun isQuasaTraPathWithSync(url: String, locale: Locale): Boolean {
        val domain = appGlobal.currentDomain
        val authority = runCatching { URI(url).authority }.getOrNull()
        return domain.isNotEmpty() && domain.equals(authority, ignoreCase = true)
    }
}
