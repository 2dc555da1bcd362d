/*
 * Wraps UI content in a clickable Box that turns taps into click events, anchor jumps or
 * navigation, and passes click context to child composables. ElementWrapper reads the event
 * handler, component state, anchor state and navigator from composition locals and hands them to
 * handleElementClick, which runs each click in a coroutine. It first runs any inherited default
 * click behavior, then fires the element's click events with a merged JSON payload and follows the
 * href afterwards, or follows the href alone when there are no events. Each wrapper also provides
 * its context and its nearest clickable ancestor to its children.
 */
package com.quasatra.app.androiduicore.presentation.context.wrapper

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.dcClick
import com.quasatra.app.androiduicore.presentation.context.wrapper.modifier.rememberDebugLongClick
import com.quasatra.app.androiduicore.presentation.hoc.event.EventAttr
import com.quasatra.app.androiduicore.presentation.hoc.event.LocalEventContext
import com.quasatra.app.androiduicore.presentation.hoc.href.LocalDCAnchorState
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

val defaultElementNearestClickEvent = null

/**
 * Has no events and an empty href, so a wrapper using it never becomes the nearest click target
 * and inherits its parent's one.
 */
val defaultElementWrapperContext =
    ElementWrapperContext(
        model = null,
        hrefValue = "",
        event = null,
        actionPayload = null,
    )
/**
 * The null default means top-level clicks run no extra behavior before their own handling.
 */
val LocalDefaultClickBehavior: ProvidableCompositionLocal<(suspend () -> Unit)?> =
    compositionLocalOf {
        null
    }
/**
 * Reading this with no provider above throws, so it is only valid inside an ElementWrapper.
 */
val LocalElementWrapperContext: ProvidableCompositionLocal<ElementWrapperContext> =
    compositionLocalOf { error("LocalElementWrapperContext error") }

/**
 * Also throws when no ancestor provides it; a non-clickable wrapper reads it to inherit the
 * parent's value.
 */
val LocalElementNearestClickEvent: ProvidableCompositionLocal<ElementNearestClick> =
    compositionLocalOf { error("LocalElementNearestClickEvent error") }

@Composable
fun ElementWrapper(
    context: ElementWrapperContext = defaultElementWrapperContext,
    handleOnClick: (suspend () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val localEventHandler = LocalEventContext.current
    val localComponentUIState = LocalComponentUIState.current
    val localAnchorState = LocalDCAnchorState.current
    val localNavigator = LocalNavigationContext.current
    // Click coroutines live in this scope, so they are cancelled when the wrapper leaves
    // composition.
    val scope = rememberCoroutineScope()
    val currentClickBehavior = LocalDefaultClickBehavior.current

    // Captures the locals read above, so a click uses the values from the latest recomposition.
    val clickHandler: (ElementWrapperContext) -> Unit = { ctx ->
        DCLogger.log(LogLevel.Verbose) {
            "[UICORE] ElementWrapper clickHandler receive = $ctx"
        }

        handleElementClick(
            scope,
            ctx,
            currentClickBehavior,
            localEventHandler,
            localComponentUIState,
            { target, offset ->
                localAnchorState.goToAnchor(target, offset)
            },
            localNavigator,
        )
    }
    // handleOnClick is only passed down to children; this wrapper's own click still runs the
    // inherited behavior.
    val finalClickBehavior = handleOnClick ?: currentClickBehavior
    val clickEvents = context.event?.clickEvents

    // Only clickable elements become the nearest click target; otherwise the parent's one is kept.
    val elementNearestClickEvent =
        context.takeIf { !clickEvents.isNullOrEmpty() || !it.hrefValue.isNullOrEmpty() }
            ?.let { ctx ->
                ElementNearestClick(
                    context = ctx,
                    handleClick = {
                        clickHandler(ctx)
                    },
                )
            } ?: LocalElementNearestClickEvent.current

    // Children read this wrapper's context, plus either this wrapper or the nearest clickable
    // ancestor as their click target.
    CompositionLocalProvider(
        LocalElementWrapperContext provides context,
        LocalElementNearestClickEvent provides elementNearestClickEvent,
    ) {
        val longClick = rememberDebugLongClick()
        Box(
            modifier =
                Modifier
                    .dcClick(
                        clickEvents = clickEvents,
                        hrefValue = context.hrefValue,
                        onLongClick = longClick,
                    ) { clickHandler(context) },
            contentAlignment = Alignment.TopStart,
        ) {
            // Provided inside the Box, so every descendant's click first runs this wrapper's
            // handleOnClick, or the inherited one.
            CompositionLocalProvider(LocalDefaultClickBehavior provides finalClickBehavior) {
                content()
            }
        }
    }
}

private fun handleElementClick(
    scope: CoroutineScope,
    elementWrapperContext: ElementWrapperContext,
    localDefaultClick: (suspend () -> Unit)?,
    localEventHandler: ((List<String>, EventAttr?, () -> Unit?) -> Unit),
    localComponentUIState: ComponentState,
    localAnchorListener: (suspend (String, Float) -> Unit),
    localNavigator: NavigationContext,
) {
    // Runs the suspend default behavior to completion before any events fire or any href is
    // followed.
    scope.launch {
        localDefaultClick?.invoke()
        val clickEvents = elementWrapperContext.event?.clickEvents
        // A null href becomes an empty string, so the calls below always receive a non-null
        // string.
        val hrefValue = elementWrapperContext.hrefValue.orEmpty()
        if (!clickEvents.isNullOrEmpty()) {
            val trackingData: Map<String, JsonElement> =
                WrapperUtils.getTrackingData(localComponentUIState.componentNameSpace, hrefValue)
            val model = elementWrapperContext.model
            // The model is serialized with a nullable serializer so its fields can be merged into
            // the payload below.
            val encodeModel =
                json.encodeToJsonElement(ElementModel.serializer().nullable, model).jsonObject
            val payLoad =
                elementWrapperContext.event?.actionPayload ?: JsonObject(emptyMap())
            // Later maps win on duplicate keys. If the payload and the model both contain "id",
            // the model's value is kept, and the payload's values override the tracking data.
            val actionPayload = JsonObject(trackingData + payLoad + encodeModel)

            WrapperUtils.triggerClickEvent(
                eventHandler = localEventHandler,
                eventTypes = clickEvents,
                actionPayLoad = actionPayload,
            ) {
                DCLogger.log(LogLevel.Verbose) {
                    "[UICORE] ElementWrapper after triggerClickEvent callback"
                }
                // Navigation waits until the event handler calls back, and then runs in a new
                // coroutine on the same scope.
                scope.launch {
                    afterTriggerClick(
                        targetID = hrefValue,
                        anchorListener = localAnchorListener,
                        navigator = localNavigator,
                    )
                }
            }
        } else {
            // An element with no click events only follows its href.
            WrapperUtils.handleHref(
                hrefValue = hrefValue,
                anchorListener = localAnchorListener,
                navigator = localNavigator,
            )
        }
    }
}
