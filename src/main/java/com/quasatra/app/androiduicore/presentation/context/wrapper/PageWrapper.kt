package com.quasatra.app.androiduicore.presentation.context.wrapper

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/** The top of a page: no component or element around yet, so nothing is clickable until one provides its own. */
@Composable
fun PageWrapper(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalComponentWrapperContext provides defaultComponentWrapperContext,
        LocalElementWrapperContext provides defaultElementWrapperContext,
        LocalElementNearestClickEvent provides ElementNearestClick(defaultElementWrapperContext) {},
        content = content,
    )
}
