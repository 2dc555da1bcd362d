package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.page.DCPageDefinition
import com.quasatra.app.morpheus.page.DCPageLoader
import com.quasatra.app.morpheus.report.ReportData
import com.quasatra.app.morpheus.report.ReportDataInfo
import com.quasatra.app.morpheus.report.ReporterStore

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** A page definition's dependencies (components, templates, processors) by id. */
data class PageConfig(val deps: Map<String, Dep>?)

/** A page: its key and the machines of its components, by "<page id>.<component id>". */
class PageContext(override val id: String, override val appGlobal: AppGlobal, override val parent: String? = null) : ContextBase {
    val componentRefs: MutableMap<String, ComponentMachine> = ConcurrentHashMap()
}

/** Where a page is: loading, loaded with its definition, or failed (retryable: a retry may help, so the page offers it). */
sealed class PageState {
    object Processing : PageState()
    data class Loaded(val page: DCPageDefinition) : PageState()
    data class Failed(val reason: String, val retryable: Boolean) : PageState()
}

/**
 * The engine's side of one page at path: it loads the page definition, makes the machines of the
 * page's components, and on its channel (the page's key) takes RETRY_PAGE (load again) and
 * PAGE_FAILURE {reason} (report the failure to the host app).
 */
class PageStateMachine(val context: PageContext, val path: String = context.id) {
    val channelName: String get() = context.id

    private val loader by lazy { DCPageLoader(context.appGlobal) }

    private val _state = MutableStateFlow<PageState>(PageState.Processing)

    val state: StateFlow<PageState> = _state

    /** A component's machine under machineName, made from its definition with template and processors. */
    fun genComponentMachine(machineName: String, json: DCReadComponentRelatedTypeRaw, componentId: String): ComponentMachine =
        ComponentMachine(ComponentContext(machineName, context.appGlobal, context.id, componentId, json))

    /** Loads the page, then handles the events of its channel until the calling coroutine is cancelled. */
    suspend fun run() = coroutineScope {
        launch { load() }
        context.appGlobal.eventEmitter.subscribeWithChannel(channelName, SubscribeOption(listOf(RETRY_PAGE, PAGE_FAILURE), "page")) { event ->
            when (event.event) {
                RETRY_PAGE -> retryPage()
                PAGE_FAILURE -> reportPageFailure(event.payload["reason"]?.toString() ?: "unknown")
            }
        }
    }

    /**
     * Fetches the definition, puts the page's data into the data store under its page id and makes
     * the machines of its components (kept in the page's componentRefs). A
     * fetch that fails (network, server) may be retried; a definition without areas cannot be drawn.
     */
    suspend fun load() {
        _state.value = PageState.Processing
        _state.value = try {
            val page = loader.fetch(path)
            context.appGlobal.dataStoreV2.setData(page.pageId, page.data)
            runComponentRefUpdate(page.component, PageConfig(page.deps), context.componentRefs)
            if (page.area.isEmpty()) PageState.Failed("page $path has no areas", retryable = false) else PageState.Loaded(page)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PageState.Failed(e.message ?: e.toString(), retryable = true)
        }
    }

    /** Loads the page again after a failure; a page that is loading or loaded stays as it is. */
    suspend fun retryPage() {
        if (_state.value is PageState.Failed) load()
    }

    /** Tells the host app's reporter why the page failed. */
    fun reportPageFailure(reason: String) {
        ReporterStore.reporter?.report(
            ReportData("design-cloud page $path failed: $reason", ReportDataInfo(mapOf("pageId" to context.id, "path" to path))),
        )
    }

    companion object {
        const val RETRY_PAGE = "RETRY_PAGE"
        const val PAGE_FAILURE = "PAGE_FAILURE"

        /** The event asking the page machine on channel to load again. */
        fun retryEvent() = EventPayload(RETRY_PAGE)

        fun failureEvent(reason: String) = EventPayload(PAGE_FAILURE, mapOf("reason" to reason))
    }
}
