package com.quasatra.app.androiduicore.ui.element.leaf.image

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.element.renderer.LocalImageStateTracker
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.ImageElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** An image element to draw: its box style and its mapped model. */
data class DCImageInfo(override val style: Style?, override val model: ImageElementModel?) : DCElementUIInfo

/** The colour of an image's placeholder (the app loads no art). */
val ImagePlaceholderColor = Color(0xFFE0E0E0)

/**
 * Draws an image as a solid placeholder box of its size: width and height in dp, or the full width
 * at its width/height ratio (1 when none). Reports "success" for each new source, to
 * onImageStateListener and to the image state tracker.
 */
@Composable
fun RenderDCImage(info: DCImageInfo, modifier: Modifier = Modifier, onImageStateListener: ((String) -> Unit)? = null) {
    if (info.model?.visible == false) return
    val model = info.model
    val tracker = LocalImageStateTracker.current
    LaunchedEffect(model?.src) {
        onImageStateListener?.invoke("success")
        tracker.track("success")
    }
    val width = model?.width
    val height = model?.height
    val sizeModifier = when {
        width != null && height != null -> Modifier.size(width.dp, height.dp)
        width != null -> Modifier.width(width.dp).aspectRatio((model.ratio ?: 1.0).toFloat())
        height != null -> Modifier.fillMaxWidth().height(height.dp)
        else -> Modifier.fillMaxWidth().aspectRatio((model?.ratio ?: 1.0).toFloat())
    }
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(style = info.style) {
            Box(modifier.then(sizeModifier).background(ImagePlaceholderColor))
        }
    }
}
