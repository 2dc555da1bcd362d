package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.json.JsonElement

/**
 * An action of a processor: the event it publishes on channel with payload, once the guard rules
 * give true on the data store; payloadMapping rules add to the payload.
 */
data class DCActionRaw(
    val channel: String,
    val event: String,
    val payload: Map<String, JsonElement> = emptyMap(),
    val guard: List<String>? = null,
    val payloadMapping: List<String>? = null,
)

/** What a processor listens to; trigger names the actions each change or event runs. */
sealed class Subscribe {
    abstract val trigger: List<String>

    /** A data-store path (dataSource); guard rules decide whether a change runs the trigger. */
    data class SubscribeDataStore(val dataSource: String, override val trigger: List<String>, val guard: List<String>? = null) : Subscribe()

    /** An event on a channel of the event emitter. */
    data class SubscribeEvent(val channel: String, val event: String, override val trigger: List<String>) : Subscribe()
}
