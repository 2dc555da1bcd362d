package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.runtime.compositionLocalOf

/** The component an element belongs to; its name space tags the element's tracking data. */
data class ComponentState(val componentNameSpace: String)

val LocalComponentUIState = compositionLocalOf { ComponentState(componentNameSpace = "") }
