/*
 * Lays out a tab bar above one anchored content block per section, each block keyed by its section
 * string. Both branches build an AnchorTabBarScope from three things: the section keys, a callback
 * that forwards to anchorState.goToAnchor, and the current sticky header state list. They then
 * render TabBar and the sections in a top-aligned Column. When sticky is true, the column is
 * wrapped in a vertical StickyScope that uses the ambient scroll state, the last entry of the
 * sticky header state list and the anchor container offset. A new sticky header state is then
 * provided through StickyHeaderScope and also handed to TabBar.
 */
package com.quasatra.app.androiduicore.ui.element.slot.tablayout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalDCAnchorState
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.component.StickyHeaderScope
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.component.TabAnchorContent
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.component.TabBar
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.component.localStickyHeaderStateList
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.EmptyStickyHeader
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.StickyScope
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.StickyScopeDirection
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.rememberStickyHeaderState

/**
 * @param sticky 是否需要 sticky
 * @param tabBar TabBar 整体的内容
 * @param tabSections TabSections 滚动的分组信息
 */
@Composable
fun AnchorTabLayout(
    sticky: Boolean,
    tabBar: @Composable AnchorTabBarScope.() -> Unit,
    tabSections: List<Pair<String, @Composable () -> Unit>>,
) {
    val stickyScrollState = LocalScrollStateContext.current
    val anchorState = LocalDCAnchorState.current
    // Keys keep the order of tabSections, and duplicates stay as they are; for example, sections
    // "A" and "B" give ["A", "B"]. A new list is built on each recomposition, but remember
    // compares keys with equals, so an equal list keeps the cached scope.
    val keyList = List(tabSections.size) {
        tabSections[it].first
    }

    if (!sticky) {
        val stickyHeaderStateList = localStickyHeaderStateList.current
        // The scope is rebuilt whenever keyList, stickyHeaderStateList or anchorState changes,
        // so it follows later changes to tabSections.
        val tabBarScope = remember(keyList, stickyHeaderStateList, anchorState) {
            AnchorTabBarScope(keyList, { key, scrollToKey ->
                anchorState.goToAnchor(key, scrollToKey)
            }, stickyHeaderStateList)
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TabBar {
                tabBar(tabBarScope)
            }

            tabSections.forEach {
                // The block uses the same string as keyList, so a key sent to goToAnchor from the
                // tab bar matches this block.
                TabAnchorContent(it.first) {
                    it.second.invoke()
                }
            }
        }
    } else {
        // This is null when the list is empty, and StickyScope receives that null as is.
        val lastStickyHeaderState = localStickyHeaderStateList.current.lastOrNull()
        StickyScope(
            StickyScopeDirection.Vertical,
            stickyScrollState,
            lastStickyHeaderState,
            anchorState.containerOffsetState
        ) {
            val stickyHeaderState = rememberStickyHeaderState()
            StickyHeaderScope(stickyHeaderState) {
                // This is read inside StickyHeaderScope rather than at the outer level, so it
                // reflects the list as seen within that scope.
                val stickyHeaderStateList = localStickyHeaderStateList.current
                // Like the non-sticky branch, the scope is rebuilt whenever the keyList, the
                // state list or anchorState changes.
                val tabBarScope = remember(keyList, stickyHeaderStateList, anchorState) {
                    AnchorTabBarScope(keyList, { key, scrollToKey ->
                        anchorState.goToAnchor(key, scrollToKey)
                    }, stickyHeaderStateList)
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Only this branch gives TabBar a sticky header state; the non-sticky TabBar
                    // gets none.
                    TabBar(stickyHeaderState = stickyHeaderState) {
                        tabBar(tabBarScope)
                    }

                    tabSections.forEach {
                        TabAnchorContent(it.first) {
                            it.second.invoke()
                        }
                    }

                    // This is placed last in the column, after every section's content.
                    EmptyStickyHeader()
                }
            }
        }
    }
}
