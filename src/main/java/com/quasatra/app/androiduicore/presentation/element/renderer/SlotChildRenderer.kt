/*
 * Turns the slots of a carousel or scroll box into composable item lambdas and hands them, with
 * the previous and next slots, to the matching drawing composable. Each lambda collects its own
 * view state flow only when it is composed. Elements of any other kind draw nothing here.
 */
package com.quasatra.app.androiduicore.presentation.element.renderer

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildList
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.SlotChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.SlotItemType
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow
import com.quasatra.app.androiduicore.ui.element.slot.carousel.CarouselContent
import com.quasatra.app.androiduicore.ui.element.slot.carousel.DCCarouselInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollDistinctBox

/** Draws one child: collects its view state and renders it. */
@Composable
private fun RenderChildFlow(viewStateFlow: ViewStateFlow?) {
    // A missing slot, such as an absent previous or next button, draws nothing.
    if (viewStateFlow == null) return
    // The StateFlow's current value is the first state, and each new ViewInfo it emits recomposes
    // this child.
    val viewInfo by viewStateFlow.flow.collectAsState()
    renderView(viewInfo)
}

/**
 * Draws a carousel or scroll box from its slots. Distinct items are the slot's own items; duplicate
 * items are the copies the items container made for its list, drawn once the container is mapped.
 */
@Composable
fun renderSlotChild(viewInfo: MappedViewInfo, slotChild: SlotChild) {
    val container = slotChild.slotContainer
    val items: List<@Composable () -> Unit> = when (slotChild.itemType) {
        SlotItemType.Distinct -> slotChild.items.map { { RenderChildFlow(it) } }
        SlotItemType.Duplicate -> {
            // Duplicate items are the container's children. If there is no container, the
            // container is still ViewLoading, or its children are not a ChildList, the list is
            // empty. Items then appear once the container's flow emits a MappedViewInfo with a
            // list.
            val containerInfo = container?.flow?.collectAsState()?.value as? MappedViewInfo
            ((containerInfo?.childView as? ChildList)?.childList ?: emptyList()).map { { RenderChildFlow(it) } }
        }
    }
    val prevItems: @Composable () -> Unit = { RenderChildFlow(slotChild.prevItems) }
    val nextItems: @Composable () -> Unit = { RenderChildFlow(slotChild.nextItems) }
    // A null visible flag or a null model counts as visible, so only an explicit false hides the
    // scroll box or carousel.
    when (val info = viewInfo.mergedInfo) {
        is DCScrollBoxInfo -> if (info.model?.visible != false) DCScrollDistinctBox(
            model = info.model,
            scrollState = rememberScrollState(),
            prevItems = prevItems,
            nextItems = nextItems,
            selectorList = items
        )

        is DCCarouselInfo -> if (info.model?.visible != false) CarouselContent(
            elementId = null,
            model = info.model,
            items = items,
            prevItems = prevItems,
            nextItems = nextItems
        )

        else -> {}
    }
}
