package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import com.quasatra.app.morpheus.model.valueobject.Alignment
import com.quasatra.app.morpheus.model.valueobject.Arrangement

/**
 * The layout an element sits in: the parent's type ("Row", "Column", "Flow"), its justify/items alignment,
 * and the arrangements a flow parent places its items with.
 */
data class DCStyleLayoutMeta(
    val fromElementType: String? = null,
    val justify: String? = null,
    val items: String? = null,
    val horizontalArrangement: Arrangement? = null,
    val verticalArrangement: Alignment? = null,
)

val LocalDCStyleLayoutContext = compositionLocalOf { DCStyleLayoutMeta() }

/** Gives content the layout meta of its parent (none at the top of a page). */
@Composable
fun DCStyleContextProvider(layoutMeta: DCStyleLayoutMeta = DCStyleLayoutMeta(), content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalDCStyleLayoutContext provides layoutMeta, content = content)
}
