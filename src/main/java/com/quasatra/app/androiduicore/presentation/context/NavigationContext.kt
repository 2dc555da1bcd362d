package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.compositionLocalOf
import com.quasatra.app.androiduicore.presentation.DCAppViewModel

/** Opens the links of a page (a design-cloud path or any URL of the shop). */
class NavigationContext(val navigate: (String) -> Unit)

val LocalNavigationContext = compositionLocalOf { NavigationContext { } }

/** The view model of the design-cloud screen drawn. */
val localDCAppViewModel = compositionLocalOf<DCAppViewModel> { error("localDCAppViewModel not provided") }
