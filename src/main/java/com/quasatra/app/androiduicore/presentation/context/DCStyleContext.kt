package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/** The layout an element sits in: the parent's type ("Row", "Column", "Flow") and its justify/items alignment. */
data class DCStyleLayoutMeta(val fromElementType: String? = null, val justify: String? = null, val items: String? = null)

val LocalDCStyleLayoutContext = compositionLocalOf { DCStyleLayoutMeta() }

/** Gives content the layout meta of its parent (none at the top of a page). */
@Composable
fun DCStyleContextProvider(meta: DCStyleLayoutMeta = DCStyleLayoutMeta(), content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalDCStyleLayoutContext provides meta, content = content)
}
