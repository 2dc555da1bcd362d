package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf

import com.quasatra.app.androiduicore.presentation.infra.page.PageUIState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The page drawn around an element; null outside a page. */
val LocalPageUIState = compositionLocalOf<PageUIState.Success?> { null }

@Composable
fun PageContextProvider(pageState: PageUIState.Success, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalPageUIState provides pageState, content = content)
}

/** Position of the component around an element among the page's components, in drawing order. */
val LocalComponentIndex = compositionLocalOf { 0 }

/** Numbers the component of content; its elements' render reports (RenderStatusTrigger) count for that index. */
@Composable
fun ComponentIndexProvider(index: Int, content: @Composable () -> Unit) {
    val tracker = LocalElementRenderTracker.current
    val reporter = localRenderStatusReporter.current
    val indexReporter: ((Int?) -> Unit)? = remember(tracker, reporter, index) {
        if (tracker != null) { _ -> tracker.markRendered(index) } else reporter
    }
    CompositionLocalProvider(
        LocalComponentIndex provides index,
        localRenderStatusReporter provides indexReporter,
        content = content,
    )
}

/**
 * Counts the components (by index) whose elements finished rendering; when those with an index
 * below expectedCount all have, onRendered runs, once.
 */
class ElementRenderTracker(private val expectedCount: Int, private val onRendered: () -> Unit) {
    private val rendered = HashSet<Int>()
    private var done = false

    /** Called by an element of the component at componentIndex once it has rendered. */
    fun markRendered(componentIndex: Int) {
        if (done || componentIndex !in 0 until expectedCount) return
        rendered += componentIndex
        if (rendered.size >= expectedCount) finish()
    }

    internal fun finish() {
        if (done) return
        done = true
        onRendered()
    }
}

/** The render tracker elements report to; null when nobody waits for them. */
val LocalElementRenderTracker = compositionLocalOf<ElementRenderTracker?> { null }

/**
 * Tracks the first expectedTotalElements components of content (see ElementRenderTracker); with
 * none expected, onAllRendered runs at once. Elements outside any ComponentIndexProvider count as
 * component 0.
 */
@Composable
fun ElementRenderTrackerProvider(expectedTotalElements: Int, onAllRendered: () -> Unit, content: @Composable () -> Unit) {
    val currentOnRendered = rememberUpdatedState(onAllRendered)
    val tracker = remember(expectedTotalElements) { ElementRenderTracker(expectedTotalElements) { currentOnRendered.value() } }
    if (expectedTotalElements <= 0) {
        LaunchedEffect(tracker) { tracker.finish() }
    }
    CompositionLocalProvider(
        LocalElementRenderTracker provides tracker,
        localRenderStatusReporter provides { _ -> tracker.markRendered(0) },
        content = content,
    )
}

enum class SkeletonState { Show, Dismiss }

/** The skeleton shown over a page while its first components render; dismiss() takes it away. */
class SkeletonHost(initial: SkeletonState = SkeletonState.Show) {
    private val state = MutableStateFlow(initial)

    val skeletonStateFlow: StateFlow<SkeletonState> = state

    fun show() {
        state.value = SkeletonState.Show
    }

    fun dismiss() {
        state.value = SkeletonState.Dismiss
    }
}

/** Without a host providing one, no skeleton is shown, so the state is Dismiss. */
val LocalSkeletonHost = staticCompositionLocalOf { SkeletonHost(SkeletonState.Dismiss) }
