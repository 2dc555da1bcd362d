/*
 * Describes a video element and draws it as a placeholder: a sized dark box with a centred white
 * play mark. The box sits inside an ElementWrapper carrying the model's click events and payload,
 * and inside a DCStyleContainer for the box style. The model's source is never read here, so
 * nothing is loaded or played.
 */
package com.quasatra.app.androiduicore.ui.element.leaf.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.VideoElementModel

/** A video element to draw: its box style and its mapped model. */
data class DCVideoInfo(override val style: Style?, override val model: VideoElementModel?) : DCElementUIInfo

/** Draws a video as a dark placeholder box with a play mark: its size in dp, or the full width at 16:9. */
@Composable
fun RenderDCVideo(info: DCVideoInfo, modifier: Modifier = Modifier) {
    // Only an explicit false hides it; with no model the box still draws at full width and 16:9.
    if (info.model?.visible == false) return
    val model = info.model
    val width = model?.width
    val height = model?.height
    // A fixed size needs both dimensions; a width or height given alone is ignored. Without both,
    // a 360 dp wide slot gets a 202.5 dp tall box (360 × 9 / 16).
    val sizeModifier = if (width != null && height != null) Modifier.size(width.dp, height.dp)
    else Modifier.fillMaxWidth().aspectRatio(16f / 9f)
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(style = info.style) {
            // The caller's modifier comes first, then the size, then the grey fill, so the fill
            // covers exactly the sized area.
            Box(modifier.then(sizeModifier).background(Color(0xFF424242)), contentAlignment = Alignment.Center) {
                Text("▶", color = Color.White)
            }
        }
    }
}
