package com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay

/** Whether a lazily loaded element may start rendering: set once its placeholder has been on screen. */
@Stable
class LazyLoadingState {
    var isStartRender by mutableStateOf(false)
        private set

    /** Lets the element render; it stays allowed from then on. */
    fun startRender() {
        isStartRender = true
    }
}

@Composable
fun rememberLazyLoadingState(): LazyLoadingState = remember { LazyLoadingState() }

/** Starts the state's rendering as soon as any part of this placeholder lies in the window. */
fun Modifier.lazyLoading(state: LazyLoadingState): Modifier = onGloballyPositioned { coordinates ->
    if (!state.isStartRender && coordinates.isAttached) {
        val bounds = coordinates.boundsInWindow()
        if (bounds.width > 0f && bounds.height > 0f) {
            state.startRender()
        }
    }
}

/**
 * Keeps the content at least placeHolderMinimumHeight tall for its first delay ms (while it fades in),
 * so the page does not jump before it has laid out; then it takes its own height.
 */
fun Modifier.delayLayout(delay: Int, placeHolderMinimumHeight: Dp): Modifier = composed {
    var delayed by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        delay(delay.toLong())
        delayed = false
    }
    if (delayed) heightIn(min = placeHolderMinimumHeight) else Modifier
}
