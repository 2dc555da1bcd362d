package com.quasatra.app.androiduicore.ui.element.slot.tablayout

import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.StickyHeaderState

/**
 * What a tab bar of an anchor tab layout can do: its tabs' section keys, in order, and scrolling the
 * page to a section so it starts just below the sticky headers pinned above it.
 */
class AnchorTabBarScope(
    val keyList: List<String>,
    private val goToAnchor: suspend (key: String, offset: Float) -> Unit,
    private val stickyHeaderStateList: List<StickyHeaderState>,
) {
    /** Scrolls to the section of key. */
    suspend fun scrollToKey(key: String) {
        goToAnchor(key, stickyHeaderStateList.fold(0f) { sum, header -> sum + header.size })
    }
}
