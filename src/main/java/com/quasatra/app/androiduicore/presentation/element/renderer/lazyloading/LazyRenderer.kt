package com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.element.renderer.renderView
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow

/** Whether grid and column children whose data must be mapped are drawn only once they come into view. */
data class LazyProperty(val shouldLazy: Boolean = false)

val localLazyProperty: ProvidableCompositionLocal<LazyProperty> = compositionLocalOf { LazyProperty() }

/**
 * Draws an element once its place comes into the window: until then a thin placeholder stands in,
 * and the element's flow is not collected, so its data is not mapped.
 */
@Composable
fun LazyRenderer(viewStateFlow: ViewStateFlow) {
    var inView by remember(viewStateFlow) { mutableStateOf(false) }
    if (inView) {
        val viewInfo by viewStateFlow.flow.collectAsState()
        renderView(viewInfo)
    } else {
        Box(
            Modifier.fillMaxWidth().height(1.dp).onGloballyPositioned { coordinates ->
                val bounds = coordinates.boundsInWindow()
                if (bounds.width > 0f && bounds.height > 0f) inView = true
            }
        )
    }
}
