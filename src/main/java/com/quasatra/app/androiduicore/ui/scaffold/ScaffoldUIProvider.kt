package com.quasatra.app.androiduicore.ui.scaffold

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Space the page body leaves free for host-app views over it, e.g. a bottom bar. */
data class BodyConstraint(val bottomConstraint: Dp = 0.dp)

/**
 * The host app's parts of the scaffold: the top content, and the content floating over the
 * body's bottom left and bottom right corners. Each is a factory that builds the content.
 */
class ScaffoldUIProvider(
    val uiProviderTopContent: @Composable () -> (@Composable () -> Unit),
    val createInnerBottomLeftContent: () -> (@Composable () -> Unit),
    val createInnerBottomRightContent: () -> (@Composable () -> Unit),
    val bodyConstraint: BodyConstraint = BodyConstraint(),
)
