/*
 * Wraps composable content in a clickable Box that routes taps to event tracking and href
 * handling. ComponentWrapper reads the event handler, anchor scroll state and navigation context
 * from composition locals, and provides its own context to descendants. On a tap, if click events
 * are configured, it merges tracking data with the action payload, fires the events, then handles
 * the href in a coroutine from the callback. Otherwise it handles the href at once.
 */
package com.quasatra.app.androiduicore.presentation.context.wrapper

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.dcClick
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.rememberDebugLongClick
import com.quasatra.app.androiduicore.presentation.hoc.event.LocalEventContext
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalDCAnchorState
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

val defaultComponentWrapperContext = ComponentWrapperContext()

/**
 * Reading this local where no value has been provided throws, because the default factory calls
 * error.
 */
val LocalComponentWrapperContext: ProvidableCompositionLocal<ComponentWrapperContext> = compositionLocalOf<ComponentWrapperContext> {
    error("LocalComponentWrapperContext error")
}

@Composable
fun ComponentWrapper(
    context: ComponentWrapperContext = defaultComponentWrapperContext,
    content: @Composable () -> Unit,
) {
    val eventHandler = LocalEventContext.current
    val state = LocalDCAnchorState.current
    val navigationContext = LocalNavigationContext.current
    val scope = rememberCoroutineScope()

    // Remember has no keys, so this lambda is built once per composition lifetime. It keeps the
    // eventHandler, state, navigationContext and scope captured on the first composition, and
    // later values of those locals are not seen.
    val clickHandler: (ComponentWrapperContext) -> Any = remember {
        { componentWrapperContext ->
            DCLogger.log(LogLevel.Verbose) {
                "[UICORE] ComponentWrapperContextProvider clickHandler receive = $componentWrapperContext"
            }

            if (componentWrapperContext.event?.clickEvents != null) {
                val trackingData =
                    WrapperUtils.getTrackingData(
                        componentWrapperContext.componentNamespace,
                        componentWrapperContext.hrefValue,
                    )
                val actionPayload = componentWrapperContext.event.actionPayload

                // Map plus lets the right side win, so actionPayload overrides tracking data on
                // shared keys: tracking {a:1} plus payload {a:2} gives {a:2}.
                val mergedProps =
                    JsonObject(
                        (trackingData.toMap() + (actionPayload?.toMap() ?: emptyMap<String, JsonElement>())),
                    )

                // Href handling runs once the click events have been triggered
                WrapperUtils.triggerClickEvent(
                    eventHandler = eventHandler,
                    eventTypes = componentWrapperContext.event.clickEvents,
                    actionPayLoad = mergedProps,
                ) {
                    DCLogger.log(LogLevel.Verbose) { "[UICORE] ComponentWrapper after triggerClickEvent callback " }
                    // The scope comes from rememberCoroutineScope, so href handling is cancelled
                    // if the wrapper leaves composition.
                    scope.launch {
                        WrapperUtils.handleHref(
                            componentWrapperContext.hrefValue ?: "",
                            { anchorKey, offsetPixels -> state.goToAnchor(anchorKey, offsetPixels) },
                            navigationContext,
                        )
                    }
                }
            } else {
                // 滚动定位
                scope.launch {
                    // With no click events the href is handled right away. A null hrefValue
                    // becomes an empty string, as in the callback branch.
                    WrapperUtils.handleHref(
                        componentWrapperContext.hrefValue ?: "",
                        { anchorKey, offsetPixels -> state.goToAnchor(anchorKey, offsetPixels) },
                        navigationContext,
                    )
                }
            }
        }
    }

    // Descendants in content that read LocalComponentWrapperContext receive this context.
    CompositionLocalProvider(LocalComponentWrapperContext provides context) {
        val isDebugLongClick = rememberDebugLongClick()

        val clickEvents = context.event?.clickEvents
        val href = context.hrefValue

        // 确保 clickHandler 稳定
        val clickHandlerStable: (() -> Unit)? =
            remember(context) {
                { clickHandler(context) } // 返回无参的 lambda
            }

        // dcClick gets the raw clickEvents and href along with the handler. That handler is keyed
        // on context, so it is rebuilt only when context changes.
        Box(
            modifier =
                Modifier.dcClick(
                    clickEvents = clickEvents,
                    hrefValue = href,
                    onLongClick = isDebugLongClick, // 完全透传
                    onClick = clickHandlerStable ?: {},
                ),
        ) {
            content()
        }
    }
}
