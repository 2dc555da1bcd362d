package com.quasatra.app.androiduicore.presentation.style

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

private val shimmerBase = Color(0xFFE6E6E6)
private val shimmerHighlight = Color(0xFFF5F5F5)
private const val SHIMMER_DURATION = 1200

/** A loading placeholder's background: a light band sweeping left to right over grey, over and over. */
fun Modifier.shimmerBackground(): Modifier = composed {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(SHIMMER_DURATION, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerProgress",
    )
    drawBehind {
        // The band is as wide as the element and travels from fully left of it to fully right of it.
        val x = (progress * 2f - 1f) * size.width
        drawRect(
            Brush.linearGradient(
                colors = listOf(shimmerBase, shimmerHighlight, shimmerBase),
                start = Offset(x, 0f),
                end = Offset(x + size.width, size.height),
            )
        )
    }
}
