/*
 * Builds, for one element id, a StateFlow of ViewInfo, and builds its children's flows according
 * to the node type stored in componentState.content. getElementViewInfoFlow either fixes initial
 * data in a MutableStateFlow or maps the parser's mainFlow through ViewInfoFlowCollector into a
 * lazily started StateFlow. Both paths get child flows from getElementChildFlow, which calls
 * getNextLevelFlow, which calls getElementViewInfoFlow again for every child id, so the whole
 * element tree is built by this recursion. Rebuilt child flows run under a job whose parent is the
 * caller's scope, on a dispatcher that runs one task at a time.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.utils.DCConfigUtils
import com.quasatra.app.androiduicore.presentation.element.utils.MergedElementUIRaw
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildList
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildViewStateFlow
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ComponentChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.NoChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.SlotChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.SlotItemType
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.TabLayoutSlotChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewLoading
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.getAllChildDataParsers
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutSectionType
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.model.valueobject.CarouselSlotNode
import com.quasatra.app.morpheus.model.valueobject.ComponentNode
import com.quasatra.app.morpheus.model.valueobject.DCLeafNode
import com.quasatra.app.morpheus.model.valueobject.DistinctNode
import com.quasatra.app.morpheus.model.valueobject.DuplicateNode
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxSlotNode
import com.quasatra.app.morpheus.model.valueobject.SingleNode
import com.quasatra.app.morpheus.model.valueobject.TabLayoutSlotNode

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * limitedParallelism(1) runs at most one coroutine of this dispatcher at a time on the Default
 * pool. Every child scope made in getElementChildFlow uses it, so child flow work never runs in
 * parallel with other child flow work. The string is only a debug name.
 */
@OptIn(ExperimentalCoroutinesApi::class)
val viewInfoFlowContext: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1, "viewInfoFlowContext")

/**
 * distinctNodeIndex is the child's position under its parent. It is 0 under a SingleNode, the list
 * index under a DistinctNode, and null for duplicated, slot and tab children. The returned
 * ViewStateFlow keeps the parser next to the view flow, so callers can reach the parser later.
 */
fun getElementViewInfoFlow(
    scope: CoroutineScope,
    elementId: String,
    appGlobal: AppGlobal,
    componentState: ComponentState,
    dynListContent: DynamicListContent,
    localMode: String?,
    distinctNodeIndex: Int?
): ViewStateFlow {
    // A new store for each call keeps the cached child flows private to this element instance. It
    // is shared only by the values of this element's own flow.
    val childStore = ChildStore()
    val dataParser = DataMappingParser(
        elementId,
        appGlobal,
        componentState,
        dynListContent,
        localMode,
        distinctNodeIndex
    )
    val initialData = dataParser.getInitialData()

    // The fixed path is taken only when the parser needs no data mapping and initial data exists.
    // When mapping is needed, the reactive path is used even if initial data is present.
    val viewInfoFlow: StateFlow<ViewInfo> = if (!dataParser.shouldDoDataMapping() && initialData != null) {
        // The value of this StateFlow never changes afterwards. Tracing and building the children
        // happen once, right here, at build time.
        appGlobal.tracer?.traceRenderDataTriggered(componentState.id, elementId)
        MutableStateFlow(
            MappedViewInfo(
                elementId = elementId,
                model = initialData.model,
                rawDataMappingResult = initialData.rawDataMappingResult,
                parentDynListContent = dynListContent,
                dCElementChildInfoFlow = getElementChildFlow(
                    childStore,
                    elementId,
                    componentState,
                    scope,
                    appGlobal,
                    dynListContent,
                    initialData
                )
            )
        )
    } else {
        // Wrapping mainFlow gives each collection its own ViewInfoFlowCollector bound to that
        // collector. All of these collectors still share the one childStore.
        val transformedFlow: StateFlow<ViewInfo> = dataParser.mainFlow.let { flow ->
            object : Flow<MappedViewInfo> {
                override suspend fun collect(collector: FlowCollector<MappedViewInfo>) {
                    flow.collect(
                        ViewInfoFlowCollector(
                            downstream = collector,
                            appGlobal = appGlobal,
                            componentState = componentState,
                            elementId = elementId,
                            dynListContent = dynListContent,
                            childStore = childStore,
                            scope = scope
                        )
                    )
                }
            }
        }.toLazyStateFlow(scope, ViewLoading(elementId))
        // Until mainFlow delivers its first value, subscribers see ViewLoading for this element.
        // The upstream starts only when the first subscriber arrives.
        transformedFlow
    }
    return ViewStateFlow(viewInfoFlow, dataParser)
}

// Reuses the stored child flows unless the store asks for a rebuild; a rebuild runs in a new child job.
internal fun getElementChildFlow(
    childStore: ChildStore,
    elementId: String,
    componentState: ComponentState,
    scope: CoroutineScope,
    appGlobal: AppGlobal,
    dynListContent: DynamicListContent,
    dCElementRawInfo: MergedElementUIRaw
): ChildViewStateFlow {
    // When no child has been stored yet, the store is not asked about an update; the first call
    // always builds.
    val storedChild = childStore.child
    val dcElementChildFlow =
        if (storedChild == null ||
            childStore.shouldUpdateChild(elementId, componentState, dCElementRawInfo.rawDataMappingResult)
        ) {
            // Job(parent) makes a job that is cancelled with the caller's scope, while cancelling
            // it does not cancel that scope. The job extension throws if the scope's context holds
            // no Job, so callers must pass a scope that has one.
            val newChildRawScope = Job(scope.coroutineContext.job)
            val newChildScope = CoroutineScope(viewInfoFlowContext + newChildRawScope)
            val flow = getNextLevelFlow(
                newChildScope,
                appGlobal,
                elementId,
                dCElementRawInfo.rawDataMappingResult,
                dynListContent,
                dCElementRawInfo.model?.model?.mode,
                componentState,
            )
            // The store keeps the job, the flow and the mapping result that shouldUpdateChild
            // compares against on the next value.
            childStore.updateStoredChild(newChildRawScope, flow, dCElementRawInfo.rawDataMappingResult)
            flow
        } else {
            // On reuse, only the mode from the new model is pushed into the existing parsers, and
            // it may be null. The rest of the new raw data does not reach the kept children.
            storedChild.getAllChildDataParsers().forEach { it.updateLocalMode(dCElementRawInfo.model?.model?.mode) }
            storedChild
        }

    return dcElementChildFlow
}

/**
 * Picks the child shape from the node stored under parentElementId. An id with no node falls
 * through to NoChild. Every child flow is created in childScope, and the children inherit
 * parentDynListContent unless a list node gives them their own.
 */
fun getNextLevelFlow(
    childScope: CoroutineScope,
    appGlobal: AppGlobal,
    parentElementId: String,
    parentDataMappingResult: JsonElement?,
    parentDynListContent: DynamicListContent,
    localMode: String?,
    componentState: ComponentState
): ChildViewStateFlow {
    return when (val node = componentState.content[parentElementId]) {
        is SingleNode -> {
            // A single child keeps the parent's list content and gets index 0.
            ChildList(
                listOf(
                    getElementViewInfoFlow(
                        childScope,
                        node.content,
                        appGlobal,
                        componentState,
                        parentDynListContent,
                        localMode,
                        0
                    )
                )
            )
        }
        is DuplicateNode -> {
            // One template id, node.content, is repeated once for each item in the mapping result.
            // For example, an array of three items gives three flows with
            // DynamicListContent(array, 0), (array, 1) and (array, 2), all with a null index.
            when (parentDataMappingResult) {
                is JsonArray -> {
                    ChildList(
                        parentDataMappingResult.mapIndexed { i, _ ->
                            getElementViewInfoFlow(
                                childScope,
                                node.content,
                                appGlobal,
                                componentState,
                                DynamicListContent(parentDataMappingResult, i),
                                localMode,
                                null
                            )
                        }
                    )
                }
                is JsonObject -> {
                    // An object must carry its items under "$list". A missing key gives a null
                    // list and so size 0, and a non-array value becomes an empty array, so both
                    // cases yield an empty ChildList.
                    val list = parentDataMappingResult["\$list"]?.let {
                        when (it) {
                            is JsonArray -> it
                            else -> JsonArray(emptyList())
                        }
                    }

                    ChildList(
                        (0 until (list?.size ?: 0)).map { i ->
                            getElementViewInfoFlow(
                                childScope,
                                node.content,
                                appGlobal,
                                componentState,
                                DynamicListContent(list, i),
                                localMode,
                                null
                            )
                        }
                    )
                }
                else -> { NoChild }
            }
        }
        is DistinctNode -> {
            // One flow is built per listed child id, whatever the data size. Each id is paired
            // with the data at the same index. For example, two ids over an array of five items
            // give two flows, at indexes 0 and 1.
            ChildList(
                node.content.mapIndexed { index, childId ->
                    when (parentDataMappingResult) {
                        is JsonArray -> {
                            getElementViewInfoFlow(
                                childScope,
                                childId,
                                appGlobal,
                                componentState,
                                DynamicListContent(parentDataMappingResult, index),
                                localMode,
                                index
                            )
                        }
                        is JsonObject -> {
                            // The same "$list" rule applies here, except that a missing key passes
                            // a null list into DynamicListContent instead of skipping the child.
                            val list = parentDataMappingResult["\$list"]?.let {
                                when (it) {
                                    is JsonArray -> it
                                    else -> JsonArray(emptyList())
                                }
                            }
                            getElementViewInfoFlow(
                                childScope,
                                childId,
                                appGlobal,
                                componentState,
                                DynamicListContent(list, index),
                                localMode,
                                index
                            )
                        }
                        else -> { getElementViewInfoFlow(childScope, childId, appGlobal, componentState, parentDynListContent, localMode, index) }
                    }
                }
            )
        }
        is CarouselSlotNode -> {
            val prevItemId = node.content.prevItems
            val nextItemId = node.content.nextItems
            val mainItems = node.content.items
            // Per-item flows are built only when the items id resolves to a DistinctNode;
            // otherwise items is empty. The items id also gets a flow of its own as tabViewItem,
            // so the same element is built both as a whole and child by child.
            val mainNode = componentState.content[mainItems] as? DistinctNode
            val mainItemsFlow = getElementViewInfoFlow(childScope, mainItems, appGlobal, componentState, parentDynListContent, localMode, null)
            val setItemType = SlotItemType.Distinct
            SlotChild(
                itemType = setItemType,
                items = mainNode?.content?.map {
                    getElementViewInfoFlow(
                        childScope,
                        it,
                        appGlobal,
                        componentState,
                        parentDynListContent,
                        localMode,
                        null
                    )
                } ?: emptyList(),
                prevItem = prevItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                nextItem = nextItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                tabViewItem = mainItemsFlow
            )
        }
        is ScrollBoxSlotNode -> {
            val prevItemId = node.content.prevItems
            val nextItemId = node.content.nextItems
            val mainItems = node.content.items
            // The node type of the items id decides the result. A DuplicateNode gives no per-item
            // flows, so its repeated children come only through tabViewItem. A DistinctNode gives
            // one flow per child id. Any other type gives NoChild, although mainItemsFlow is
            // created before this check either way.
            val itemsNode = componentState.content[mainItems]
            val mainItemsFlow = getElementViewInfoFlow(childScope, mainItems, appGlobal, componentState, parentDynListContent, localMode, null)
            when (itemsNode) {
                is DuplicateNode -> {
                    val setItemType = SlotItemType.Duplicate
                    SlotChild(
                        itemType = setItemType,
                        items = emptyList(),
                        prevItem = prevItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                        nextItem = nextItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                        tabViewItem = mainItemsFlow
                    )
                }
                is DistinctNode -> {
                    val setItemType = SlotItemType.Distinct
                    SlotChild(
                        itemType = setItemType,
                        items = itemsNode.content.map { childId ->
                            getElementViewInfoFlow(
                                childScope,
                                childId,
                                appGlobal,
                                componentState,
                                parentDynListContent,
                                localMode,
                                null
                            )
                         },
                        prevItem = prevItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                        nextItem = nextItemId?.let { getElementViewInfoFlow(childScope, it, appGlobal, componentState, parentDynListContent, localMode, null) },
                        tabViewItem = mainItemsFlow
                    )
                }
                else -> {
                    NoChild
                }
            }
        }
        is TabLayoutSlotNode -> {
            // The section type comes from the element type of the tabSection id. It is Unknown
            // when that id is null.
            TabLayoutSlotChild(
                tabSectionType = node.content.tabSection?.let {
                    val elementType =
                        DCConfigUtils.getElementType(
                            it,
                            componentState
                        )
                    DCTabLayoutSectionType.fromElementType(elementType)
                } ?: DCTabLayoutSectionType.Unknown,
                tabBarState =
                    getElementViewInfoFlow(
                        childScope,
                        node.content.tabBar.orEmpty(),
                        appGlobal,
                        componentState,
                        parentDynListContent,
                        localMode,
                        null,
                    ),
                tabSectionState =
                    getElementViewInfoFlow(
                        childScope,
                        node.content.tabSection.orEmpty(),
                        appGlobal,
                        componentState,
                        parentDynListContent,
                        localMode,
                        null,
                    ),
            )
        }
        is ComponentNode -> {
            // A nested component gets its own component state, resolved with the parent's list
            // content. Its areaInfo becomes a lazy StateFlow starting at ViewLoading("").
            // dataParser is null, so the reuse path in getElementChildFlow has no parser here to
            // update.
            ComponentChild(
                dCComponentViewInfoFlow = ViewStateFlow(
                    viewInfoFlow = ComponentViewInfoState(
                        childScope,
                        appGlobal,
                        getComponentStateFromComponent(
                            componentState,
                            node.componentId,
                            appGlobal,
                            parentDynListContent
                        ),
                        parentDynListContent,
                        localMode,
                    ).areaInfo.toLazyStateFlow(childScope),
                    dataParser = null
                )
            )
        }
        is DCLeafNode -> {
            // Leaf nodes end the recursion.
            NoChild
        }
        else -> {
            NoChild
        }
    }
}

/**
 * stateIn with Lazily starts collecting the upstream when the first subscriber arrives and keeps
 * collecting until coroutineScope is cancelled. Until the first value arrives, readers get
 * initialValue. As with any StateFlow, a value equal to the current one is not emitted again.
 */
fun Flow<ViewInfo>.toLazyStateFlow(
    coroutineScope: CoroutineScope,
    initialValue: ViewInfo = ViewLoading(""),
    started: SharingStarted = SharingStarted.Lazily
): StateFlow<ViewInfo> {
    return this@toLazyStateFlow.stateIn(coroutineScope, started, initialValue)
}
