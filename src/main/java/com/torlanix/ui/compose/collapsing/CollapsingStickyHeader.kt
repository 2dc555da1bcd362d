/*
 * Overlays a header at the top of a BoxScope above a lazy list or grid once a chosen item index
 * has scrolled to or past the top, and slides the header out of view as the user scrolls. A shared
 * offset state, 0 when the header is fully shown and contentHeight when fully hidden, drives both
 * the header's placement and its clip. ReactWithScrolling moves that offset by each new scroll
 * value, and AnimationWhenStopScrolling snaps a half-hidden header to the nearer end once dragging
 * stops. While the sticky item itself is the first visible one, the offset follows that item's
 * pixel scroll offset instead.
 */
package com.torlanix.ui.compose.collapsing

import android.animation.ValueAnimator
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.layout
import kotlin.math.roundToInt

@Composable
fun BoxScope.CollapsingStickyHeader(
    modifier: Modifier = Modifier,
    scrollingListener: State<Float>,
    contentHeight: () -> Float,
    indexProvider: () -> Int = { 0 },
    lazyListState: LazyListState? = null,
    lazyGridState: LazyGridState? = null,
    enabled: State<Boolean>? = null,
    headerContent: @Composable () -> Unit,
) {
    // Pixels the header is pushed up; the scroll handler clamps it to 0..contentHeight() and the
    // snap animation runs toward one of those ends.
    val offset = remember { mutableStateOf(0f) }

    // Null when neither a list nor a grid state is passed, which keeps shouldShow false, so the
    // header never appears.
    val firstVisibleIndexState = remember {
        derivedStateOf {
            when {
                lazyListState != null -> lazyListState.firstVisibleItemIndex
                lazyGridState != null -> lazyGridState.firstVisibleItemIndex
                else -> null
            }
        }
    }

    // Shows the header once the first visible item is at or beyond indexProvider(), unless enabled
    // holds false; a null enabled counts as true.
    val shouldShow = remember {
        derivedStateOf {
            val firstVisibleIndex = firstVisibleIndexState.value
            firstVisibleIndex != null && firstVisibleIndex >= indexProvider() && (enabled?.value ?: true)
        }
    }

    // Null when no list or grid state is given; the snap logic then treats the list as never
    // dragged.
    val isDraggedState = lazyListState?.interactionSource?.collectIsDraggedAsState()
        ?: lazyGridState?.interactionSource?.collectIsDraggedAsState()

    if (shouldShow.value) {
        Box(
            modifier = modifier
                .align(Alignment.TopCenter)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    layout(placeable.width, placeable.height) {
                        // Shift the header up by the current offset
                        placeable.placeRelative(0, -offset.value.roundToInt())
                    }
                }
                .drawWithContent {
                    // Once the offset reaches contentHeight() nothing is drawn; below that,
                    // drawing is clipped from the offset down.
                    if (offset.value < contentHeight()) {
                        clipRect(
                            top = offset.value,
                            left = 0f,
                            right = size.width,
                            bottom = size.height,
                        ) {
                            this@drawWithContent.drawContent()
                        }
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            headerContent()
        }

        ReactWithScrolling(
            scrollingListener = scrollingListener,
            contentHeight = contentHeight,
            offset = { offset.value },
            onOffsetChange = {
                offset.value = if (firstVisibleIndexState.value == indexProvider()) {
                    // While the sticky item is the first visible one, a nonzero result is replaced
                    // by that item's own scroll offset in pixels, so the header moves with the
                    // item; a zero result stays zero.
                    val lazyListOffset = if (lazyListState != null) {
                        lazyListState.firstVisibleItemScrollOffset
                    } else {
                        lazyGridState?.firstVisibleItemScrollOffset
                    }

                    if (it / contentHeight() != 0f && lazyListOffset != null) {
                        lazyListOffset.toFloat()
                    } else {
                        it
                    }
                } else {
                    it
                }
            },
        )

        AnimationWhenStopScrolling(
            isDragged = { isDraggedState?.value ?: false },
            contentHeight = contentHeight,
            offset = { offset.value },
            onOffsetChange = { targetOffset ->
                // Animate the offset towards the target offset
                if (firstVisibleIndexState.value != indexProvider() || targetOffset != contentHeight()) {
                    // Tweens from the current offset to the target, writing each Float frame into
                    // offset; skipped when the sticky item is first visible and the target is full
                    // collapse, since the item-offset path above already sets it.
                    val animator = ValueAnimator.ofFloat(offset.value, targetOffset).apply {
                        addUpdateListener { animation ->
                            val animatedValue = animation.animatedValue
                            if (animatedValue is Float) {
                                offset.value = animatedValue
                            }
                        }
                        duration = 200
                    }
                    animator.start()
                }
            },
        )
    } else {
        // Reset the offset when the header should be hidden
        offset.value = 0f
    }
}

/**
 * Subtracts each new scroll value from the current offset and reports the result clamped to
 * 0..contentHeight().
 */
@Composable
fun ReactWithScrolling(
    scrollingListener: State<Float>,
    contentHeight: () -> Float,
    offset: () -> Float,
    onOffsetChange: (Float) -> Unit,
) {
    LaunchedEffect(scrollingListener.value) {
        // Example: offset 10, scroll value -30 and contentHeight 100 give 40; a value of 20 gives
        // -10, clamped to 0. Keyed on the value, two equal consecutive values run this only once.
        onOffsetChange((offset() - scrollingListener.value).coerceIn(0f, contentHeight()))
    }
}

/**
 * Requests a snap to fully shown or fully hidden when dragging ends with the header partly hidden.
 */
@Composable
fun AnimationWhenStopScrolling(
    isDragged: () -> Boolean,
    contentHeight: () -> Float,
    offset: () -> Float,
    onOffsetChange: (Float) -> Unit,
) {
    val isPartiallyScrolled = remember {
        derivedStateOf {
            // Ensure animations occur only when the user isn't actively dragging the container and the header
            // is not fully expanded nor collapsed
            !isDragged() && offset() > 0f && offset() < contentHeight()
        }
    }

    // Restarts each time the flag flips, so one snap is requested per entry into the partial
    // state.
    LaunchedEffect(isPartiallyScrolled.value) {
        if (isPartiallyScrolled.value) {
            // Snaps to the nearer end: with contentHeight 100, offset 40 gives 0.4, rounded to 0,
            // target 0; offset 60 gives target 100; exactly 50 rounds up to 100.
            val targetOffset = (offset() / contentHeight()).roundToInt().coerceIn(0, 1) * contentHeight()
            onOffsetChange(targetOffset)
        }
    }
}
