/*
 * Lets a scroll box mark the elements drawn inside it through a composition local, which is false
 * wherever no provider sets it.
 */
package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/** True for elements drawn inside a scroll box. */
val LocalInScrollBox = compositionLocalOf { false }

@Composable
fun ScrollBoxConfigProvider(inScrollBox: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalInScrollBox provides inScrollBox, content = content)
}
