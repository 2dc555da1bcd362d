package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.runtime.compositionLocalOf

/** The page's anchors by id: each scrolls the page to its element, offset by the given px. */
class DCAnchorState {
    private val anchors = mutableMapOf<String, suspend (Float) -> Unit>()

    fun register(id: String, scrollTo: suspend (Float) -> Unit) {
        anchors[id] = scrollTo
    }

    suspend fun goToAnchor(id: String, offset: Float) {
        anchors[id]?.invoke(offset)
    }
}

val LocalDCAnchorState = compositionLocalOf { DCAnchorState() }
