package com.quasatra.app.androiduicore.presentation.context.wrapper

import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.hoc.event.EventAttr
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** What a click on an element does: the events it sends with their payload, and the link it follows. */
data class ElementWrapperContext(
    val model: ElementModel?,
    val hrefValue: String?,
    val event: Event?,
    val actionPayload: JsonObject?,
) {
    class Event(type: List<String>?, payload: JsonObject?) {
        val clickEvents: List<String>? = type
        val actionPayload: JsonObject? = payload
    }

    companion object {
        fun from(model: ElementModel?, event: Event?) =
            ElementWrapperContext(model, model?.href, event, event?.actionPayload)
    }
}

/** The nearest clickable element around a view, and how to click it. */
class ElementNearestClick(val context: ElementWrapperContext, val handleClick: () -> Unit) {
    /** Clicks that element. */
    operator fun invoke() = handleClick()
}

object WrapperUtils {
    fun getTrackingData(componentNameSpace: String, hrefValue: String?): Map<String, JsonElement> =
        mapOf("componentNameSpace" to JsonPrimitive(componentNameSpace), "href" to JsonPrimitive(hrefValue))

    fun triggerClickEvent(
        eventHandler: (List<String>, EventAttr?, () -> Unit?) -> Unit,
        eventTypes: List<String>,
        actionPayLoad: JsonObject,
        callback: () -> Unit,
    ) = eventHandler(eventTypes, EventAttr(actionPayLoad), callback)

    /** "#id" scrolls to the page's anchor id; any other non-empty href is opened. */
    suspend fun handleHref(hrefValue: String, anchorListener: suspend (String, Float) -> Unit, navigator: NavigationContext) {
        when {
            hrefValue.startsWith("#") -> anchorListener(hrefValue.drop(1), 0f)
            hrefValue.isNotEmpty() -> navigator.navigate(hrefValue)
        }
    }
}

/** After a click's events ran: follows the element's link. */
suspend fun afterTriggerClick(targetID: String, anchorListener: suspend (String, Float) -> Unit, navigator: NavigationContext) =
    WrapperUtils.handleHref(targetID, anchorListener, navigator)
