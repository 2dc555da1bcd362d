package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

/** The id of the element being drawn, for its descendants. */
val localElementId: ProvidableCompositionLocal<String> = compositionLocalOf { "" }

/** Told by each child element whether it is visible (e.g. so a container can hide when all children are). */
fun interface ChildVisibleChecker {
    fun isVisible(visible: Boolean)
}

val localChildVisibleChecker: ProvidableCompositionLocal<ChildVisibleChecker?> = compositionLocalOf { null }

/** Where an element is in its rendering. */
enum class RenderState { START, FINISH }

/** Told the data index (null outside a list) of each element that finished rendering; set by a render tracker. */
val localRenderStatusReporter: ProvidableCompositionLocal<((Int?) -> Unit)?> = compositionLocalOf { null }

/** Reports to the nearest render tracker, once, when state reaches FINISH. */
@Composable
fun RenderStatusTrigger(state: RenderState, dataIndex: Int?) {
    val reporter = localRenderStatusReporter.current
    if (state == RenderState.FINISH) {
        LaunchedEffect(Unit) { reporter?.invoke(dataIndex) }
    }
}

/** Receives the states an element reports (e.g. an image's load states). */
class StateTracker<T>(private val onState: (T) -> Unit) {
    fun track(state: T) = onState(state)
}

/** A composition local for a tracker of states of T; without a provider, states are dropped. */
fun <T> localStateTrackerOf(): ProvidableCompositionLocal<StateTracker<T>> = compositionLocalOf { StateTracker { } }

/** Gives content a tracker that hands each reported state to onState. */
@Composable
fun <T> StateTrackerProvider(
    local: ProvidableCompositionLocal<StateTracker<T>>,
    onState: (T) -> Unit,
    content: @Composable () -> Unit
) {
    val tracker = remember(onState) { StateTracker(onState) }
    CompositionLocalProvider(local provides tracker, content = content)
}
