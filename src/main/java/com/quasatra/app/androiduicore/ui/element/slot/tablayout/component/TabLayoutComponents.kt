package com.quasatra.app.androiduicore.ui.element.slot.tablayout.component

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.zIndex
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalDCAnchorState
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalScrollStateContext
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.StickyHeaderState
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.StickyScopeDirection
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky.localStickyScope

/** The sticky headers enclosing an element, outermost first. */
val localStickyHeaderStateList: ProvidableCompositionLocal<List<StickyHeaderState>> =
    compositionLocalOf { emptyList() }

/** Content under a sticky header: the header's state joins the list of enclosing sticky headers. */
@Composable
fun StickyHeaderScope(stickyHeaderState: StickyHeaderState, content: @Composable () -> Unit) {
    val list = localStickyHeaderStateList.current
    val newList = remember(list, stickyHeaderState) { list + stickyHeaderState }
    CompositionLocalProvider(localStickyHeaderStateList provides newList) {
        content()
    }
}

/**
 * A tab bar. With a sticky header state it stays pinned inside its sticky scope while the page
 * scrolls, drawn over the sections below it.
 */
@Composable
fun TabBar(stickyHeaderState: StickyHeaderState? = null, content: @Composable () -> Unit) {
    if (stickyHeaderState == null) {
        Box { content() }
        return
    }
    val scope = localStickyScope.current
    val vertical = (scope?.direction ?: StickyScopeDirection.Vertical) == StickyScopeDirection.Vertical
    Box(
        Modifier
            .zIndex(1f)
            .onGloballyPositioned { coordinates ->
                // Measured on the unshifted box, so the shift never feeds back into its own input.
                stickyHeaderState.scope = scope
                val position = coordinates.positionInRoot()
                stickyHeaderState.naturalStart = if (vertical) position.y else position.x
                stickyHeaderState.size =
                    (if (vertical) coordinates.size.height else coordinates.size.width).toFloat()
            }
    ) {
        Box(
            Modifier.graphicsLayer {
                val shift = stickyHeaderState.translation
                if (vertical) translationY = shift else translationX = shift
            }
        ) {
            content()
        }
    }
}

/**
 * A tab's section: registers key as an anchor of the page, so going to the anchor scrolls the page
 * until the section starts offset px below the page body's top.
 */
@Composable
fun TabAnchorContent(key: String, content: @Composable () -> Unit) {
    val anchorState = LocalDCAnchorState.current
    val scrollState = LocalScrollStateContext.current
    val top = remember { mutableFloatStateOf(0f) }
    DisposableEffect(key, anchorState, scrollState) {
        anchorState.register(key) { offset ->
            val distance = top.floatValue - anchorState.containerOffsetState.floatValue - offset
            scrollState.animateScrollBy(distance)
        }
        onDispose { }
    }
    Box(Modifier.onGloballyPositioned { top.floatValue = it.positionInRoot().y }) {
        content()
    }
}
