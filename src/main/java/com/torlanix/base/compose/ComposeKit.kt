package com.torlanix.base.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.remember
import androidx.compose.ui.composed

/** The shop's colours for Compose screens; themeColor is the shop's theme colour. */
class ComposeCmsColor(
    val themeColor: Color = Color(0xFF1E6FD9),
    val blackTextColor: Color = Color(0xFF333333),
    val grayTextColor: Color = Color(0xFF999999),
    val linkTextColor: Color = themeColor,
) {
    /** The theme colour, and the colour of text and icons drawn on it. */
    fun primaryColor(): Color = themeColor
    fun onPrimaryColor(): Color = Color.White

    companion object {
        val current: ComposeCmsColor
            @Composable @ReadOnlyComposable get() = LocalComposeCmsColor.current
    }
}

val LocalComposeCmsColor = staticCompositionLocalOf { ComposeCmsColor() }

/** A size given in dp, as sp that ignores the user's font scale. */
@Composable
fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) { this@dpToSp.toSp() / fontScale }

fun Modifier.customClickable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/** The dialog's corner style picks square or rounded corners for the image dialog. */
@Composable
fun imageDialog(config: ImageDialogConfig, style: DialogStyle) {
    ImageDialog(config, squareCorners = style == DialogStyle.SQUARE)
}

/** The common dialog in the shop's corner style (NyConfigV2.CustomUi.Compose.dialogTokens()). */
@Composable
fun commonDialog(config: CommonDialogConfig, tokens: DialogStyle) {
    CommonDialog(config, squareCorners = tokens == DialogStyle.SQUARE)
}

/** A filled button in the shop's theme colour. */
@Composable
fun PrimaryBtn(
    modifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 14.dp.dpToSp(),
    onButtonClicked: () -> Unit,
    buttonRadius: Dp = 5.dp,
) {
    val cmsColor = ComposeCmsColor.current
    Box(
        modifier.background(cmsColor.themeColor, RoundedCornerShape(buttonRadius)).customClickable(onButtonClicked),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, innerModifier.padding(horizontal = 8.dp), color = Color.White, fontSize = fontSize, textAlign = TextAlign.Center)
    }
}

/** An outlined button: theme-coloured border and text on white. */
@Composable
fun SecondBtn(
    modifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 14.dp.dpToSp(),
    onButtonClicked: () -> Unit,
    buttonRadius: Dp = 5.dp,
) {
    val cmsColor = ComposeCmsColor.current
    val shape = RoundedCornerShape(buttonRadius)
    Box(
        modifier.background(Color.White, shape).border(BorderStroke(1.dp, cmsColor.themeColor), shape)
            .customClickable(onButtonClicked),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, innerModifier.padding(horizontal = 8.dp), color = cmsColor.themeColor, fontSize = fontSize, textAlign = TextAlign.Center)
    }
}

/** The app's own icon font: none ships with the app, so icons fall back to the default family; the shop's icon fonts come as asset files (IconFontConfig). */
fun iconFont(): androidx.compose.ui.text.font.FontFamily = androidx.compose.ui.text.font.FontFamily.Default

/** A size given in dp, as text size (the same as [dpToSp]). */
@Composable
fun Dp.toTextUnit(): TextUnit = dpToSp()

/** Clickable without the ripple or other press indication. */
fun Modifier.clickableWithoutIndication(onClick: () -> Unit): Modifier = composed {
    clickable(interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }, indication = null, onClick = onClick)
}

/** Chips laid out left to right, wrapping to new rows [rowGap] apart. */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun ChipVerticalGrid(modifier: Modifier = Modifier, rowGap: Dp = 0.dp, columnGap: Dp = 8.dp, content: @Composable () -> Unit) {
    androidx.compose.foundation.layout.FlowRow(
        modifier = modifier,
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(columnGap),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(rowGap),
    ) { content() }
}
