package com.quasatra.app.androiduicore.presentation.style

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.defaultMinSize
import com.quasatra.app.androiduicore.presentation.context.DCStyleContextProvider
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.morpheus.model.valueobject.PixelSizeUnit
import com.quasatra.app.morpheus.model.valueobject.SizeUnit
import com.quasatra.app.morpheus.model.valueobject.Style

object DCStyleUtils {
    /** "#RRGGBB" with an opacity (0..1, none = opaque) as "#AARRGGBB". */
    fun parseColorAlpha(opacity: Double?, value: String): String {
        val alpha = ((opacity ?: 1.0).coerceIn(0.0, 1.0) * 255).toInt()
        return "#%02X%s".format(alpha, value.removePrefix("#").takeLast(6))
    }

    /** The colour of a definition; black when it has none or cannot be parsed. */
    fun getColor(value: String?, opacity: Double? = null): Color =
        runCatching { Color(android.graphics.Color.parseColor(parseColorAlpha(opacity, value!!))) }.getOrDefault(Color.Black)
}

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Double.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

@Composable
fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) { this@dpToSp.toSp() }

/**
 * Draws content inside the element's style box: size limits, background, then padding. An element
 * type ("Row", "Column", "Flow") becomes the layout its content sits in.
 */
@Composable
fun DCStyleContainer(elementType: String? = null, style: Style?, content: @Composable () -> Unit) {
    var modifier: Modifier = Modifier
    style?.sizing?.let { sizing ->
        val minWidth = sizing.minWidth.toDp()
        val minHeight = sizing.minHeight.toDp()
        if (minWidth != null || minHeight != null) {
            modifier = modifier.defaultMinSize(minWidth ?: Dp.Unspecified, minHeight ?: Dp.Unspecified)
        }
    }
    style?.backgroundColor?.let { modifier = modifier.background(DCStyleUtils.getColor(it.value, it.opacity)) }
    style?.padding?.let { modifier = modifier.padding(it.dp) }
    Box(modifier) {
        if (elementType == null) {
            content()
        } else {
            DCStyleContextProvider(layoutMeta = LocalDCStyleLayoutContext.current.copy(fromElementType = elementType)) {
                content()
            }
        }
    }
}

/** A pixel length in dp; percent, auto and none give null. */
private fun SizeUnit?.toDp(): Dp? = (this as? PixelSizeUnit)?.value?.dp
