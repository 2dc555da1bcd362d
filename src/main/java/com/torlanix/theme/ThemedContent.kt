package com.torlanix.theme

import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.graphics.toColorInt

import com.torlanix.core.global.config.NyConfigV2

import androidx.activity.compose.setContent as setComposeContent

/** The shop's theme for Compose screens: Material 3 with the shop's theme colour as primary. */
@Composable
private fun ShopTheme(content: @Composable () -> Unit) {
    val themeColor = runCatching { NyConfigV2.getThemeColor()?.let { Color(it.toColorInt()) } }.getOrNull()
    val colorScheme = themeColor?.let { lightColorScheme(primary = it) } ?: lightColorScheme()
    MaterialTheme(colorScheme = colorScheme, content = content)
}

/** Sets the activity's content to a Compose screen in the shop's theme. */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    setComposeContent { ShopTheme(content) }
}

/** Sets the view's content to Compose content in the shop's theme. */
fun ComposeView.setThemedContent(content: @Composable () -> Unit) {
    setContent { ShopTheme(content) }
}

/** Sets [activity]'s content to a Compose screen in the shop's theme. */
fun setThemedContent(activity: ComponentActivity, content: @Composable () -> Unit) = activity.setContent(content)
