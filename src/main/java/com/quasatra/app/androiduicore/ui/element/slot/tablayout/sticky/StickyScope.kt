package com.quasatra.app.androiduicore.ui.element.slot.tablayout.sticky

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp

/** The axis along which headers of a sticky scope stay pinned while the page scrolls. */
enum class StickyScopeDirection {
    Vertical,
    Horizontal;

    /** The coordinate of a position along this axis. */
    fun along(offset: Offset): Float = if (this == Vertical) offset.y else offset.x
}

/**
 * The stretch of the page within which a sticky header stays pinned: from the pin line (the scroll
 * container's start, or the bottom of the enclosing pinned header) to the scope's end.
 */
@Stable
class StickyScopeState(
    val direction: StickyScopeDirection,
    val scrollState: ScrollState?,
    val parentStickyHeaderState: StickyHeaderState?,
    private val containerOffsetState: State<Float>,
) {
    /** Where the scope ends, in root coordinates (set by EmptyStickyHeader); unbounded until measured. */
    var scopeEnd by mutableFloatStateOf(Float.POSITIVE_INFINITY)

    /** Where a pinned header's start goes, in root coordinates. */
    val pinLine: Float
        get() = maxOf(containerOffsetState.value, parentStickyHeaderState?.end ?: Float.NEGATIVE_INFINITY)
}

/**
 * A header that sticks: where its natural place is (root coordinates, as laid out) and its size
 * along the scope's axis; its shift keeps it at the pin line until the scope's end pushes it away.
 */
@Stable
class StickyHeaderState {
    var scope: StickyScopeState? by mutableStateOf(null)
    var naturalStart by mutableFloatStateOf(0f)
    var size by mutableFloatStateOf(0f)

    /** How far the header is moved from its natural place to stay pinned (0 when it is not pinned). */
    val translation: Float
        get() {
            val scope = scope ?: return 0f
            val pushed = scope.pinLine - naturalStart
            val limit = scope.scopeEnd - naturalStart - size
            return pushed.coerceAtMost(limit).coerceAtLeast(0f)
        }

    /** Where the header ends as drawn, in root coordinates. */
    val end: Float get() = naturalStart + translation + size
}

@Composable
fun rememberStickyHeaderState(): StickyHeaderState = remember { StickyHeaderState() }

/** The sticky scope that encloses an element; null outside any. */
val localStickyScope: ProvidableCompositionLocal<StickyScopeState?> = compositionLocalOf { null }

/**
 * Headers in content stay pinned at the pin line (containerOffsetState: the scroll container's start
 * in root coordinates; below a pinned parent header) until content's end scrolls past.
 */
@Composable
fun StickyScope(
    direction: StickyScopeDirection,
    scrollState: ScrollState?,
    parentStickyHeaderState: StickyHeaderState?,
    containerOffsetState: State<Float>,
    content: @Composable () -> Unit,
) {
    val state = remember(direction, scrollState, parentStickyHeaderState, containerOffsetState) {
        StickyScopeState(direction, scrollState, parentStickyHeaderState, containerOffsetState)
    }
    CompositionLocalProvider(localStickyScope provides state) {
        content()
    }
}

/** Marks the end of the enclosing sticky scope: its headers are pushed away when this point reaches them. */
@Composable
fun EmptyStickyHeader() {
    val scope = localStickyScope.current
    Box(
        Modifier
            .fillMaxWidth()
            .height(0.dp)
            .onGloballyPositioned { coordinates ->
                scope?.let { it.scopeEnd = it.direction.along(coordinates.positionInRoot()) }
            }
    )
}
