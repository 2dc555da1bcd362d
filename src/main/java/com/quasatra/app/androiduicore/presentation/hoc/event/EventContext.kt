package com.quasatra.app.androiduicore.presentation.hoc.event

import androidx.compose.runtime.compositionLocalOf
import kotlinx.serialization.json.JsonObject

/** What an element event carries to its handler: the action payload. */
data class EventAttr(val payload: JsonObject)

/**
 * Sends element events (types, payload) to the nearest component that handles them, then calls the
 * callback. Outside a component no one handles them, so only the callback runs.
 */
val LocalEventContext = compositionLocalOf<(List<String>, EventAttr?, () -> Unit?) -> Unit> {
    { _, _, callback -> callback() }
}
