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

/** Draws content inside the element's style box: background, then padding. */
@Composable
fun DCStyleContainer(style: Style?, content: @Composable () -> Unit) {
    var modifier: Modifier = Modifier
    style?.backgroundColor?.let { modifier = modifier.background(DCStyleUtils.getColor(it.value, it.opacity)) }
    style?.padding?.let { modifier = modifier.padding(it.dp) }
    Box(modifier) { content() }
}
