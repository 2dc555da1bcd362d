package com.quasatra.app.morpheus.core

import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.datastore.DataStore
import com.quasatra.app.morpheus.debug.RenderTracer
import com.quasatra.app.morpheus.core.datastore.IDataStore
import com.quasatra.app.morpheus.core.eventbus.EventEmitter
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.jmespath.parser.ChainedJmesPathParser
import com.quasatra.app.morpheus.jmespath.parser.ZiplineJmesPathParser

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the host app asks the rendered design-cloud view to do. */
enum class RenderCommand { ScrollToTop, ReloadCurrentPage }

/**
 * State shared by every page of one QuasaTraApp: where pages come from, the host app's version, the
 * data store and the JMESPath mapper (over jmesExtScript, the jmespath script, read on first use).
 */
class AppGlobal(jmesExtScript: () -> String = { "" }) {
    /** Tells apart the views and state keys of different QuasaTraApps. */
    val id: String = UUID.randomUUID().toString()

    val dataStoreV2 = DataStore(appScope)

    /** The engine's own bookkeeping store (e.g. how many init actions were launched, by key). */
    val innerDataStore: IDataStore = DataStore(appScope)

    /** The event bus the app's state machines listen on, one channel each. */
    val eventEmitter: IEventEmitter = EventEmitter()

    val mapper: JsonPathMapper by lazy {
        JsonPathMapper(ChainedJmesPathParser(listOf(ZiplineJmesPathParser(jmesExtScript()))))
    }

    private val _renderCommands = MutableSharedFlow<RenderCommand>(extraBufferCapacity = 16)

    /** Commands for the rendered view; only views collecting at the time receive them. */
    val renderCommands: SharedFlow<RenderCommand> = _renderCommands

    /** Page bodies the scaffolds built, by page path; shared by every activity showing this app. */
    val scaffoldBody: MutableMap<String, Any> = ConcurrentHashMap()

    /** Follows the rendering (data mapped, first draw, image states) when set; null traces nothing. */
    var tracer: RenderTracer? = null

    /** Design-cloud API and CDN hosts; the host app's cookies are sent to each. */
    var hostList: List<String> = emptyList()
        private set

    /** Domain (host, optionally with port) the design-cloud pages belong to. */
    var currentDomain: String = ""
        private set

    var ecAppVersion: String = ""
        private set

    fun updateHostList(hosts: List<String>) {
        hostList = hosts
    }

    fun updateDomain(domain: String) {
        currentDomain = domain
    }

    fun updateECAppVersion(version: String) {
        ecAppVersion = version
    }

    fun scrollToTopDCRenderView() {
        _renderCommands.tryEmit(RenderCommand.ScrollToTop)
    }

    /** Loads the page shown now again, e.g. after the login cookies changed. */
    fun reloadCurrentPage() {
        _renderCommands.tryEmit(RenderCommand.ReloadCurrentPage)
    }

    /** Drops the page bodies built so far, so the next scaffold builds its pages afresh. */
    fun cleanScaffoldBody() {
        scaffoldBody.clear()
    }

    /** Receives what a page's debug panel sends (QuasaTraApp.debugger); null drops it. */
    var debugger: ((DebugInfo) -> Unit)? = null

    /** The engine's state for a bug report: the app, its domain and hosts, the host app's version and the data store. */
    fun debugInfo(): DebugInfo = DebugInfo(
        message = "design cloud $currentDomain",
        data = mapOf(
            "appId" to id,
            "domain" to currentDomain,
            "ecAppVersion" to ecAppVersion,
            "hostList" to hostList.joinToString(),
            "dataStore" to dataStoreV2.dataString,
        ),
    )

    /** Sends debugInfo() to the host app's debugger. */
    fun extractDebugInfo() {
        debugger?.invoke(debugInfo())
    }
}
