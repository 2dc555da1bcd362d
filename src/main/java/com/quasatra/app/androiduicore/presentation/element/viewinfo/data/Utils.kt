/*
 * Walks a tree of view state flows, where each node's children come from
 * getAllChildViewStateFlows. collectAll suspends until every visited node has produced a
 * MappedViewInfo, and collectAllState exposes that wait as a StateFlow that turns true once it is
 * done. isAllWithoutDataMapping walks the same tree using only current values, so it never
 * suspends.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo.data

import com.quasatra.app.androiduicore.presentation.element.viewinfo.DataMappingParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

suspend fun ViewStateFlow.collectAll(maxCollectCount: Int = -1) {
    // Suspends until a MappedViewInfo arrives, so the cast cannot fail.
    val mappedViewInfo = flow.first { it is MappedViewInfo } as MappedViewInfo
    val childViewFlows = mappedViewInfo.childView.getAllChildViewStateFlows()
    if (childViewFlows.isEmpty()) {
        return
    }
    // Invisible elements are not collected any further
    if (mappedViewInfo.mergedInfo?.model?.visible == false) {
        return
    }
    // A non-positive limit means all children are collected
    val collectCount = if (maxCollectCount > 0 && maxCollectCount < childViewFlows.size) {
        maxCollectCount - 1
    } else {
        childViewFlows.lastIndex
    }
    if (collectCount < 0) {
        return
    }
    for (i in 0..collectCount) {
        childViewFlows[i].collectAll(maxCollectCount)
    }
}

/**
 * Lazily starts the walk at the first subscriber; the value stays false until the whole subtree
 * has been collected.
 */
fun ViewStateFlow.collectAllState(scope: CoroutineScope, maxCollectCount: Int = -1): StateFlow<Boolean> {
    return flow {
        collectAll(maxCollectCount)
        emit(true)
    }.stateIn(scope, SharingStarted.Lazily, false)
}

fun ChildViewStateFlow.getAllChildDataParsers(): List<DataMappingParser> {
    return when (this) {
        is ChildList -> this.childList.mapNotNull {
            it.parser
        }

        is ChildMap -> this.childMap.values.mapNotNull {
            it.parser
        }

        is ComponentChild -> emptyList()
        is NoChild -> emptyList()

        is SlotChild -> {
            // The list holds the items' parsers first, then the next, previous and container
            // parsers, with nulls dropped.
            this.items.mapNotNull {
                it.parser
            } + listOfNotNull(
                this.nextItems?.parser,
                this.prevItems?.parser,
                this.slotContainer?.parser,
            )
        }

        is TabLayoutSlotChild -> {
            listOfNotNull(
                this.tabBar?.parser,
                this.tabSection?.parser,
            )
        }
    }
}

fun ChildViewStateFlow.getAllChildViewStateFlows(): List<ViewStateFlow> {
    return when (this) {
        is ChildList -> this.childList
        is ChildMap -> this.childMap.values.toList()
        is ComponentChild -> listOf(this.child)
        is NoChild -> emptyList()

        is SlotChild -> {
            this.items + listOfNotNull(
                this.nextItems,
                this.prevItems,
                this.slotContainer,
            )
        }

        is TabLayoutSlotChild -> {
            listOfNotNull(
                this.tabBar,
                this.tabSection,
            )
        }
    }
}

fun ViewStateFlow.isAllWithoutDataMapping(): Boolean {
    // A null parser also returns false here, because null != false is true.
    if (parser?.shouldDoDataMapping() != false) {
        return false
    }
    // Only the current value is read, so a node that is not yet mapped counts as needing mapping.
    val curViewInfo = flow.value as? MappedViewInfo ?: return false

    val childViewFlows = curViewInfo.childView.getAllChildViewStateFlows()
    if (childViewFlows.isEmpty()) {
        return true
    }

    // The children of an invisible node are not checked, so that node alone decides the result.
    val visible = curViewInfo.mergedInfo?.model?.visible != false
    if (visible && childViewFlows.any { !it.isAllWithoutDataMapping() }) {
        return false
    }

    return true
}
