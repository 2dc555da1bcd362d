/*
 * Renders a page from its PageUIState. On Success it wraps the page in page context and lays out
 * areas, either through a mesh or through a template grid, optionally under a render tracker that
 * dismisses a skeleton. On Failure it shows an error screen with retry, or reports the failure
 * without showing anything. DetectScrollState registers the page's scroll state with a
 * PageScrollManager and feeds it scroll positions, and sends interaction and scrolling events to a
 * tracer when one exists. Components are looked up by key in componentMap and drawn through the
 * ComponentMachine stored in componentRefs under "pageId.componentId"; missing or invisible ones
 * are skipped.
 */
package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import co.touchlab.kermit.Logger

import com.quasatra.app.androiduicore.misc.flow.delayEach
import com.quasatra.app.androiduicore.presentation.context.ComponentIndexProvider
import com.quasatra.app.androiduicore.presentation.context.ElementRenderTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalSkeletonHost
import com.quasatra.app.androiduicore.presentation.context.PageContextProvider
import com.quasatra.app.androiduicore.presentation.context.wrapper.PageWrapper
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.androiduicore.presentation.infra.component.AreasTemplate
import com.quasatra.app.androiduicore.presentation.infra.component.DCComponent
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.MeshContainer
import com.quasatra.app.androiduicore.ui.error.ErrorHandler
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.model.aggregate.Area
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.MeshArea
import com.quasatra.app.morpheus.model.valueobject.Style

import com.quasatra.app.androiduicore.presentation.infra.page.PageUIState

/**
 * Upper bound on how many rendered components the skeleton tracker waits for, however many the
 * page has.
 */
private const val maxComponentTraceCount = 5

@Composable
fun DCPage(
    uiState: PageUIState,
    enableElementTrackerToDismissSkeleton: Boolean = false,
) {
    // The message is logged only when the logger threshold is at or below Verbose.
    if (DCLogger._logLevelThreshold.value <= LogLevel.Verbose.value) {
        Logger.v { "[UICORE] DCPage uiState = $uiState" }
    }
    if (uiState is PageUIState.Success) {
        // Destructuring is positional, so the variable order must match the component order of
        // PageUIState.Success; the seventh value is ignored.
        val (pageId, areaMap, areaTemplate, meshArea, componentMaps, styleMap, _, context, style) = uiState
        PageContextProvider(pageState = uiState) {
            PageWrapper {
                if (enableElementTrackerToDismissSkeleton) {
                    PageContentWithSkeleton(
                        pageId, areaMap, areaTemplate, meshArea,
                        componentMaps, context.componentRefs, styleMap, style
                    )
                } else {
                    DCPageContent(
                        pageId, areaMap, areaTemplate, meshArea,
                        componentMaps, context.componentRefs, styleMap, style
                    )
                }

            }
        }
    } else if (uiState is PageUIState.Failure) {
        // The remembered scope is tied to this composition, so a retry launched from the error
        // callback is cancelled if DCPage leaves composition.
        val scope = rememberCoroutineScope()
        val global = LocalAppGlobal.current
        if (uiState.showError) {
            val reason = uiState.errorInfo
            ErrorHandler(
                reason,
                onRetry = { scope.launch { retryPage(global, uiState) } },
                modifier = Modifier.background(Color.White)
            )
        } else {
            // With the key Unit the failure is reported once each time this branch enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) { scope.launch { reportPageFailure(global, uiState) } }
            if (DCLogger._logLevelThreshold.value <= LogLevel.Verbose.value) {
                Logger.v { "[UICORE] DCPage is Failure but should not show" }
            }
        }
    } else if (uiState == PageUIState.Processing) {
        // Processing and any other state render no content, only an optional log line.
        if (DCLogger._logLevelThreshold.value <= LogLevel.Verbose.value) {
            Logger.v { "[UICORE] DCPage is isProcessing" }
        }
    } else {
        if (DCLogger._logLevelThreshold.value <= LogLevel.Verbose.value) {
            Logger.v { "[UICORE] DCPage is $uiState" }
        }
    }
}

@Composable
internal fun PageContentWithSkeleton(
    pageId: String,
    areaMap: Map<String, Area>,
    areaTemplate: List<List<String>>,
    meshArea: MeshArea?,
    componentMap: Map<String, Component>,
    componentRefs: Map<String, ComponentMachine>,
    styleMap: Map<String, Style> = emptyMap(),
    style: Style
) {
    // Limit skeleton tracking to at most [maxComponentTraceCount] components.
    val expectedCount = remember(componentMap) { componentMap.size.coerceAtMost(maxComponentTraceCount) }
    // The skeleton host is the object the tracker tells to dismiss once the expected count of
    // elements has rendered.
    val appViewModel = LocalSkeletonHost.current
    // Remembering the lambda keeps its identity stable across recompositions unless the host
    // changes. For example, 8 components give an expected count of 5, and 3 components give 3.
    val onAllRendered = remember(appViewModel) { { appViewModel.dismiss() } }

    ElementRenderTrackerProvider(expectedTotalElements = expectedCount, onAllRendered = onAllRendered) {
        DCPageContent(pageId, areaMap, areaTemplate, meshArea, componentMap, componentRefs, styleMap, style)
    }
}


@Composable
internal fun DCPageContent(
    pageId: String,
    areaMap: Map<String, Area>,
    areaTemplate: List<List<String>>,
    meshArea: MeshArea?,
    componentMap: Map<String, Component>,
    componentRefs: Map<String, ComponentMachine>,
    styleMap: Map<String, Style> = emptyMap(),
    style: Style
) {
    val appViewModel = LocalDCAppViewModel.current

    // Scroll registration runs on both the mesh path and the template path.
    DetectScrollState(pageId, appViewModel.pageScrollManager)
    if (meshArea != null) {
        // Areas are emitted in mesh order, and ids missing from areaMap are skipped, so there can
        // be fewer children than entries in order.
        val orderedAreaKeys = meshArea.order
        val childrenContent = ArrayList<@Composable () -> Unit>()
        for (areaId in orderedAreaKeys) {
            val area = areaMap[areaId] ?: continue
            val areaStyle = styleMap[area.style]
            // Each mesh area scrolls with its own rememberScrollState, not with the page-level
            // LocalScrollStateContext state that DetectScrollState observes.
            childrenContent.add {
                AreaComponent(
                    pageId = pageId,
                    componentKeys = area.component ?: emptyList(),
                    style = areaStyle,
                    component = componentMap,
                    componentRefs = componentRefs,
                    scroll = true
                )
            }
        }
        // A missing column or row division is passed as 0.
        MeshContainer(
            0f,
            columns = meshArea.col?.division ?: 0,
            rows = meshArea.row?.division ?: 0,
            children = childrenContent
        )
    } else {
        val calcAreasInfo = calcAreasInfo(
            id = pageId,
            area = areaMap,
            areaTemplate = areaTemplate,
            component = componentMap,
            componentRefs = componentRefs
        )
        // This is the same scroll state that DetectScrollState reports, so on the template path
        // the tracked scroll position is the grid's scroll.
        val scrollState = LocalScrollStateContext.current
        DCStyleContainer(style = style) {
            AreasTemplate(
                calcAreasInfo.columns,
                calcAreasInfo.rows,
                0,
                0,
                Modifier.verticalScroll(scrollState),
                areaTemplate,
                calcAreasInfo.areasContentMap,
            )
        }
    }
}

@Composable
fun DetectScrollState(pageId: String, manager: PageScrollManager?) {
    // Returning before any remember or effect call means that, with no manager, nothing is
    // registered or collected.
    if (manager == null) return

    val coroutineScope = rememberCoroutineScope()
    val scrollState = LocalScrollStateContext.current
    val tracer = LocalAppGlobal.current.tracer

    // The effect is keyed by pageId, so a new pageId disposes the old registration first: the
    // callback receives null, then the old page is unregistered.
    DisposableEffect(pageId) {
        // currentPageScrollCallback is read when a value arrives, not when the page registers, so
        // whatever callback is current at that moment receives the value.
        manager.registerPage(pageId, scrollState, coroutineScope) { scrollValue ->
            manager.currentPageScrollCallback.invoke(scrollValue)
        }
        onDispose {
            manager.currentPageScrollCallback.invoke(null)
            manager.unregisterPage(pageId)
        }
    }

    // Collection restarts if the scroll state instance changes.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }
            .delayEach(200)
            .collect { scrollValue ->
                val snapshot = manager.pages[pageId] ?: return@collect
                manager.onScrollChanged(
                    pageKey = pageId,
                    scrollY = scrollValue,
                    maxScroll = snapshot.maxScroll,
                    autoScrollToTopWeight = snapshot.autoScrollToTopWeight
                )
            }
    }

    // The tracer is checked during composition; these collectors start only while a tracer is
    // present.
    if (tracer != null) {
        LaunchedEffect(scrollState) {
            scrollState.interactionSource.interactions.collect { interaction ->
                tracer.onInteraction(pageId, interaction)
            }
        }
        LaunchedEffect(scrollState) {
            // Only changes between scrolling and not scrolling reach the tracer.
            snapshotFlow { scrollState.isScrollInProgress }
                .distinctUntilChanged()
                .collect { scrolling -> tracer.onScrollStateChanged(pageId, scrolling) }
        }
    }
}

@Composable
private fun AreaComponent(
    pageId: String,
    componentKeys: List<String>,
    style: Style?,
    component: Map<String, Component>,
    componentRefs: Map<String, ComponentMachine>,
    scroll: Boolean
) {
    val modifier = if (scroll) {
        Modifier.verticalScroll(rememberScrollState())
    } else Modifier

    DCStyleContainer(style = style) {
        Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            for (componentKey in componentKeys) {
                val comp = component[componentKey] ?: continue
                if (!comp.visible) continue
                // For example, pageId "home" and component id "banner" give the key "home.banner";
                // a component without a matching machine is not drawn.
                val refKey = pageId + "." + comp.id
                componentRefs[refKey]?.let {
                    // Keying by refKey keeps each component's composition state attached to that
                    // component when the list order changes.
                    key(refKey) {
                        DCComponent(it)
                    }
                }
            }
        }
    }
}

@Composable
fun calcAreasInfo(
    id: String,
    area: Map<String, Area>,
    areaTemplate: List<List<String>>,
    component: Map<String, Component>,
    componentRefs: Map<String, ComponentMachine>
): AreasInfo {
    // The result is rebuilt only when one of these inputs changes, so the content lambdas are
    // reused across recompositions.
    return remember(id, area, areaTemplate, component, componentRefs) {
        // cols ends up as the size of the last template row, and rows as the number of rows. For
        // example, [["a","b"],["c","c"]] gives cols 2 and rows 2. An empty template gives cols 1
        // and rows 0.
        var cols = 1
        var rows = 0
        var index = 0
        val contentMap = LinkedHashMap<String, @Composable () -> Unit>()
        areaTemplate.forEach { areas ->
            cols = areas.size
            rows++
            areas.forEach { areaKey ->
                val areaInfo = area[areaKey] ?: return@forEach
                // An area key that repeats across cells, such as "c" above, gets its content built
                // once, and its components are counted in the index once.
                if (areaKey in contentMap) return@forEach
                val content = getTargetComponentRefs(
                    pageId = id,
                    targetAreaComponent = areaInfo.component,
                    component = component,
                    componentRefs = componentRefs
                )
                // All areas share one index sequence, so components are numbered in template
                // order across areas, not restarting at zero per area.
                val startIndex = index
                // For example, if area "a" has 2 machines and area "b" has 3, "a" uses indices 0–1
                // and "b" uses 2–4.
                index += content?.size ?: 0
                contentMap[areaKey] = {
                    content?.forEachIndexed { i, machine ->
                        ComponentIndexProvider(index = startIndex + i) {
                            DCComponent(machine)
                        }
                    }
                }
            }
        }
        AreasInfo(columns = cols, rows = rows, areasContentMap = contentMap)
    }
}

/**
 * Returns null when the area lists no components. Otherwise it returns the machines in list order,
 * dropping keys with no component, invisible components and components without a machine.
 */
private fun getTargetComponentRefs(
    pageId: String,
    targetAreaComponent: List<String>?,
    component: Map<String, Component>,
    componentRefs: Map<String, ComponentMachine>
): List<ComponentMachine>? {
    return targetAreaComponent?.map { key ->
        component[key]?.let { component ->
            if (component.visible) componentRefs[pageId + "." + component.id] else null
        }
    }?.mapNotNull { it }
}
