package com.torlanix.base.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** An icon drawn as a text glyph (coloured and sized like text); [size] and [fontSize] are the same setting. */
@Composable
fun IconText(
    modifier: Modifier = Modifier,
    text: String,
    fontColor: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    size: TextUnit = fontSize,
) {
    Text(text = text, modifier = modifier, color = fontColor, fontSize = size)
}

/** A size given in dp as a text size that ignores the user's font scale. */
@Composable
fun Dp.toTextSize(): TextUnit = dpToSp()

/** A click without the ripple. */
@Composable
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
