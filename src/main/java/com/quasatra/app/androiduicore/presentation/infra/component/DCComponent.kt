package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.element.renderer.renderView
import com.quasatra.app.androiduicore.presentation.element.viewinfo.ComponentViewInfoState
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildMap
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.getComponentStateFromPage
import com.quasatra.app.androiduicore.presentation.element.viewinfo.toLazyStateFlow
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCComponentAreaInfo
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine

/** Draws a page's component: follows its machine and draws the component once it is ready. */
@Composable
fun DCComponent(componentMachine: ComponentMachine) {
    val appGlobal = LocalAppGlobal.current
    val scope = rememberCoroutineScope()
    val viewInfoFlow = remember(componentMachine) {
        ComponentViewInfoState(
            scope,
            appGlobal,
            getComponentStateFromPage(appGlobal, componentMachine),
            DynamicListContent(null, null),
            null
        ).areaInfo.toLazyStateFlow(scope)
    }
    val viewInfo by viewInfoFlow.collectAsState()
    (viewInfo as? MappedViewInfo)?.let { DCComponent(it) }
}

/**
 * Draws a component's view info: its areas in the grid of its template, each area its root
 * element, inside the component's own style; hidden when the component is not visible. Its
 * elements see the component as LocalComponentUIState.
 */
@Composable
fun DCComponent(viewInfo: MappedViewInfo) {
    val info = viewInfo.mergedInfo as? DCComponentAreaInfo ?: return
    val areas = (viewInfo.childView as? ChildMap)?.childMap ?: emptyMap()
    val state = info.componentState
    if (state.visible == false) return
    val contentMap: Map<String, @Composable () -> Unit> = areas.mapValues { (_, areaFlow) ->
        {
            val areaViewInfo by areaFlow.flow.collectAsState()
            renderView(areaViewInfo)
        }
    }
    CompositionLocalProvider(LocalComponentUIState provides state) {
        ElementWrapper(
            ElementWrapperContext.from(info.model, ElementWrapperContext.Event(state.clickEvents, state.actionPayload))
        ) {
            DCStyleContainer(style = info.style) {
                val rows = state.areasTemplate
                AreasTemplate(
                    columns = rows.maxOfOrNull { it.size } ?: 1,
                    rows = rows.size,
                    columnGap = 0,
                    rowGap = 0,
                    modifier = Modifier,
                    areasTemplate = rows,
                    areasContentMap = contentMap
                )
            }
        }
    }
}

/**
 * Lays areas out by a template of rows of area names (CSS grid-template-areas style): each row
 * splits the width into columns equal parts; an area takes as many parts as its name repeats in the
 * row, and is drawn once, in the first row that names it. Names without content leave their parts
 * empty. Gaps in dp.
 */
@Composable
fun AreasTemplate(
    columns: Int,
    rows: Int,
    columnGap: Int,
    rowGap: Int,
    modifier: Modifier,
    areasTemplate: List<List<String>>,
    areasContentMap: Map<String, @Composable () -> Unit>,
) {
    val drawn = HashSet<String>()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(rowGap.dp)) {
        areasTemplate.take(rows).forEach { areaRow ->
            // Runs of the same name, e.g. [a, a, b] gives (a, 2) and (b, 1).
            val runs = mutableListOf<Pair<String, Int>>()
            areaRow.forEach { name ->
                val last = runs.lastOrNull()
                if (last != null && last.first == name) runs[runs.lastIndex] = name to last.second + 1
                else runs.add(name to 1)
            }
            val newRuns = runs.map { (name, span) -> Triple(name, span, drawn.add(name)) }
            if (newRuns.none { it.third }) return@forEach
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(columnGap.dp)) {
                newRuns.forEach { (name, span, isNew) ->
                    val weight = span.toFloat() / columns.coerceAtLeast(1)
                    // An area's components stand one below the other, as DCPage stacks them.
                    Column(Modifier.weight(weight)) {
                        if (isNew) areasContentMap[name]?.invoke()
                    }
                }
            }
        }
    }
}
