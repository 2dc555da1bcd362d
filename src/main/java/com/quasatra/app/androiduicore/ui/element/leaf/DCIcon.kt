/*
 * Describes an icon element and draws it as one run of text in an icon font. RenderDCIcon skips
 * the element when its model says it is invisible. Otherwise it nests an ElementWrapper, given the
 * model's click events and payload, then a DCStyleContainer for the box style, then a Text whose
 * glyph, font, size and colour all come from the model.
 */
package com.quasatra.app.androiduicore.ui.element.leaf

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.quasatra.app.androiduicore.presentation.context.LocalIconFontFamily
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.presentation.style.DCStyleUtils
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.IconElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** An icon element to draw: its box style and its mapped model. */
data class DCIconInfo(override val style: Style?, override val model: IconElementModel?) : DCElementUIInfo

/** Draws the icon's glyph in the icon font (the default font when none is loaded), size in dp (default 24). */
@Composable
fun RenderDCIcon(info: DCIconInfo, modifier: Modifier = Modifier) {
    // Only an explicit false returns early; a null model or a null flag still draws, with empty
    // text.
    if (info.model?.visible == false) return
    val model = info.model
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(style = info.style) {
            // A model size of 18 gives 18.sp. A colour with no value falls back to black, and its
            // opacity is still passed on to getColor.
            Text(
                text = model?.value ?: "",
                modifier = modifier,
                fontFamily = LocalIconFontFamily.current?.fontFamily,
                fontSize = (model?.size ?: 24).sp,
                color = DCStyleUtils.getColor(model?.color?.value ?: "#000000", model?.color?.opacity),
            )
        }
    }
}
