package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.compose.runtime.Composable

import com.quasatra.app.morpheus.machine.infra.page.PageContext
import com.quasatra.app.morpheus.machine.infra.page.PageState
import com.quasatra.app.morpheus.model.aggregate.Area
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.MeshArea
import com.quasatra.app.morpheus.model.valueobject.Style

/** What DCPage draws of a page machine's state. */
sealed class PageUIState {
    object Processing : PageUIState()

    /**
     * A loaded page: its key (component machines are keyed "<pageId>.<component id>"), areas by id,
     * the area template (rows of area ids) or the mesh, components by id, area styles by key, the
     * name space of its machines, its context (the machines) and its own style. Destructured by
     * position in DCPage.
     */
    data class Success(
        val pageId: String,
        val area: Map<String, Area>,
        val areasTemplate: List<List<String>>,
        val meshArea: MeshArea?,
        val component: Map<String, Component>,
        val style: Map<String, Style>,
        val pageNameSpace: String,
        val pageContext: PageContext,
        val selfStyle: Style,
    ) : PageUIState()

    /** A failed page (pageId: its machine's channel): why, and whether to show it with a retry or only report it. */
    data class Failure(val pageId: String, val errorInfo: String, val showError: Boolean) : PageUIState()

    companion object {
        /** The UI state of a page machine's state; context is the machine's page. */
        fun from(state: PageState, context: PageContext): PageUIState = when (state) {
            PageState.Processing -> Processing
            is PageState.Failed -> Failure(context.id, state.reason, showError = state.retryable)
            is PageState.Loaded -> state.page.let { page ->
                Success(
                    pageId = context.id,
                    area = page.area,
                    areasTemplate = page.areasTemplate,
                    meshArea = page.meshArea,
                    component = page.component,
                    style = page.style,
                    pageNameSpace = context.id,
                    pageContext = context,
                    selfStyle = page.selfStyle,
                )
            }
        }
    }
}

/** A page laid out by its area template: the grid's size and what each area draws. */
data class AreasInfo(
    val columns: Int,
    val rows: Int,
    val areasContentMap: Map<String, @Composable () -> Unit>,
)
