package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

/** The page's anchors by id: each scrolls the page to its element, offset by the given px. */
class DCAnchorState {
    private val anchors = mutableMapOf<String, suspend (Float) -> Unit>()

    /** Where the page's scroll container starts on screen (px, root coordinates); anchors and sticky headers measure from it. */
    val containerOffsetState: androidx.compose.runtime.MutableFloatState = androidx.compose.runtime.mutableFloatStateOf(0f)

    fun register(id: String, scrollTo: suspend (Float) -> Unit) {
        anchors[id] = scrollTo
    }

    suspend fun goToAnchor(id: String, offset: Float) {
        anchors[id]?.invoke(offset)
    }
}

val LocalDCAnchorState = compositionLocalOf { DCAnchorState() }

/** Gives content its own anchors (e.g. one page body), so its links scroll within it. */
@Composable
fun DCAnchorContainer(content: @Composable () -> Unit) {
    val anchorState = remember { DCAnchorState() }
    CompositionLocalProvider(LocalDCAnchorState provides anchorState, content = content)
}
