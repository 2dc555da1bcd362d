/*
 * Renders one leaf UI element (text, image, icon or video) from mapped view info and reports when
 * it has finished rendering. renderLeaf keeps a render state that starts at START and hands a
 * setter to renderLeafView, which picks a renderer by the type of the merged info and moves the
 * state to FINISH. When the app-global tracer is present, the first draw of the element is traced,
 * and so is each image state.
 */
package com.quasatra.app.androiduicore.presentation.element.renderer

import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.media3.common.util.UnstableApi

import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.RenderState
import com.quasatra.app.androiduicore.presentation.context.RenderStatusTrigger
import com.quasatra.app.androiduicore.presentation.context.StateTracker
import com.quasatra.app.androiduicore.presentation.context.StateTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.localStateTrackerOf
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCIconInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCIcon
import com.quasatra.app.androiduicore.ui.element.leaf.DCTextInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCText
import com.quasatra.app.androiduicore.ui.element.leaf.image.DCImageInfo
import com.quasatra.app.androiduicore.ui.element.leaf.image.RenderDCImage
import com.quasatra.app.androiduicore.ui.element.leaf.video.DCVideoInfo
import com.quasatra.app.androiduicore.ui.element.leaf.video.RenderDCVideo

/**
 * Supplied only around the image renderer, where its callback marks the image as loaded.
 */
val LocalImageStateTracker: ProvidableCompositionLocal<StateTracker<String>> = localStateTrackerOf()

@Composable
fun renderLeaf(viewInfo: MappedViewInfo) {
    // Remembered, so the state survives recomposition and changes only through the lambda passed
    // below; RenderStatusTrigger sees each value together with the dynamic list element index.
    val renderState = remember { mutableStateOf(RenderState.START) }
    RenderStatusTrigger(state = renderState.value, dataIndex = viewInfo.dynListContent.elementIndex)

    renderLeafView(
        elementId = viewInfo.elementId,
        info = viewInfo.mergedInfo,
        changeRenderState = { renderState.value = it }
    )
}

@OptIn(UnstableApi::class)
@Composable
fun renderLeafView(elementId: String, info: DCElementUIInfo?, changeRenderState: (RenderState) -> Unit) {
    // Together with elementId, this id identifies the element in every tracer call.
    val id = LocalComponentUIState.current.id
    val tracer = LocalAppGlobal.current.tracer
    // Remembered so the once-only guard holds across recompositions and redraws.
    val loaded = remember { mutableStateOf(false) }
    // Reports the first draw of the element to the tracer, only once
    val modifier = tracer?.let {
         Modifier.drawWithContent {
            if (!loaded.value) {
                loaded.value = true
                it.traceDrawContent(id, elementId)
            }
            drawContent()
        }
    } ?: Modifier
    when (info) {
        is DCTextInfo -> {
            // Keyed on a constant, this runs once when the branch enters composition, so text
            // counts as finished as soon as it is composed.
            LaunchedEffect(true) { changeRenderState(RenderState.FINISH) }
            RenderDCText(info = info, modifier = modifier)
        }

        is DCImageInfo -> {
            val imageLoaded = remember { mutableStateOf(false) }
            // Rendering is finished once the image tracker reports a state
            LaunchedEffect(false, imageLoaded.value) {
                if (imageLoaded.value) changeRenderState(RenderState.FINISH)
            }
            StateTrackerProvider(LocalImageStateTracker, { imageLoaded.value = true }) {
                // Null when there is no tracer; otherwise each image state string is forwarded
                // with id and elementId.
                val imageStateListener: ((String) -> Unit)? = tracer?.let { { state ->  it.traceImageState(id, elementId, state)}}
                RenderDCImage(info = info, modifier = modifier, onImageStateListener = imageStateListener)
            }
        }

        is DCIconInfo -> {
            LaunchedEffect(true) { changeRenderState(RenderState.FINISH) }
            RenderDCIcon(info = info, modifier = modifier)
        }

        is DCVideoInfo -> {
            LaunchedEffect(true) { changeRenderState(RenderState.FINISH) }
            RenderDCVideo(info = info, modifier = modifier)
        }

        else -> {}
    }
}
