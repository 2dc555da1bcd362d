package com.quasatra.app.androiduicore.presentation.element.viewinfo.data

import com.quasatra.app.androiduicore.presentation.element.viewinfo.DataMappingParser
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutSectionType
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonElement

/** What an element shows: still loading, or its mapped info with its children. */
sealed interface ViewInfo {
    val elementId: String
}

/** The element's data is not mapped yet. */
data class ViewLoading(override val elementId: String) : ViewInfo

/**
 * An element ready to draw: its merged info (model and style), the raw result of its data mapping
 * (its children's list data), the list entry it stands for, and its children.
 */
class MappedViewInfo(
    override val elementId: String,
    model: DCElementUIInfo?,
    val rawDataMappingResult: JsonElement?,
    parentDynListContent: DynamicListContent,
    dCElementChildInfoFlow: ChildViewStateFlow,
) : ViewInfo {
    val mergedInfo: DCElementUIInfo? = model
    val dynListContent: DynamicListContent = parentDynListContent
    val childView: ChildViewStateFlow = dCElementChildInfoFlow

    override fun toString() = "MappedViewInfo($elementId, $mergedInfo)"
}

/** The list an element was repeated for (a JSON array) and its index in it; both null outside a list. */
data class DynamicListContent(val list: List<JsonElement>?, val elementIndex: Int?)

/** An element's view state, and the parser that maps its data (null for a nested component). */
class ViewStateFlow(viewInfoFlow: StateFlow<ViewInfo>, dataParser: DataMappingParser?) {
    val flow: StateFlow<ViewInfo> = viewInfoFlow
    val parser: DataMappingParser? = dataParser
}

/** An element's children, in the shape its node gives them. */
sealed class ChildViewStateFlow

/** Children in order. */
class ChildList(val childList: List<ViewStateFlow>) : ChildViewStateFlow()

/** Children by name (a component's areas). */
class ChildMap(val childMap: Map<String, ViewStateFlow>) : ChildViewStateFlow()

/** How a slot's items are given: each its own element, or one template repeated over the list. */
enum class SlotItemType { Distinct, Duplicate }

/** The slots of a carousel or scroll box: its items, the previous/next buttons and the items' container element. */
class SlotChild(
    val itemType: SlotItemType,
    val items: List<ViewStateFlow>,
    prevItem: ViewStateFlow?,
    nextItem: ViewStateFlow?,
    tabViewItem: ViewStateFlow?,
) : ChildViewStateFlow() {
    val prevItems: ViewStateFlow? = prevItem
    val nextItems: ViewStateFlow? = nextItem
    val slotContainer: ViewStateFlow? = tabViewItem
}

/** The slots of a tab layout: its tab bar, its tab section and the kind of that section. */
class TabLayoutSlotChild(
    tabSectionType: DCTabLayoutSectionType,
    tabBarState: ViewStateFlow?,
    tabSectionState: ViewStateFlow?,
) : ChildViewStateFlow() {
    val sectionType: DCTabLayoutSectionType = tabSectionType
    val tabBar: ViewStateFlow? = tabBarState
    val tabSection: ViewStateFlow? = tabSectionState
}

/** A nested component's view state. */
class ComponentChild(dCComponentViewInfoFlow: ViewStateFlow) : ChildViewStateFlow() {
    val child: ViewStateFlow = dCComponentViewInfoFlow
}

/** No children: the element is a leaf. */
data object NoChild : ChildViewStateFlow()
