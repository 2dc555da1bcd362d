package com.quasatra.app.androiduicore.presentation.hoc.event

import androidx.compose.runtime.compositionLocalOf
import com.quasatra.app.morpheus.platformevent.PlatformEventCenter
import kotlinx.serialization.json.JsonObject

/** What an element event carries to its handler: the action payload. */
data class EventAttr(val payload: JsonObject)

/**
 * Sends element events (types, payload) to their handler, then calls the callback. The design-cloud
 * screen (QuasaTra) provides platformEventHandler; outside it no one handles them, so only the
 * callback runs.
 */
val LocalEventContext = compositionLocalOf<(List<String>, EventAttr?, () -> Unit?) -> Unit> {
    { _, _, callback -> callback() }
}

/**
 * Hands each event to the host app's action of that name in center: its payload is the value under
 * the event's name in the element's payload (e.g. {"insertFav": "2001"}), else the whole payload.
 */
fun platformEventHandler(center: PlatformEventCenter): (List<String>, EventAttr?, () -> Unit?) -> Unit =
    { types, attr, callback ->
        val payload = attr?.payload ?: JsonObject(emptyMap())
        types.forEach { center.dispatch(it, payload[it] ?: payload) }
        callback()
    }
