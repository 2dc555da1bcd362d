package com.quasatra.app.morpheus.model

/** An event sent on a channel of the engine's event emitter: its name and its payload. */
data class EventPayload(val event: String, val payload: Map<String, Any?> = emptyMap())

/** What the scaffold machine does: build or drop a page body, and show, hide or create a body's dialogs. */
sealed class ScaffoldEvent {
    data class CreateView(val id: String?) : ScaffoldEvent()
    data class DestroyView(val bodyId: String) : ScaffoldEvent()
    data class CreateBodyDialogs(val bodyId: String, val dialogTags: List<String>) : ScaffoldEvent()
    data class HideBodyDialogs(val bodyId: String) : ScaffoldEvent()
    data class ShowBodyDialogs(val bodyId: String) : ScaffoldEvent()
}

object DCEventUtils {
    /**
     * The scaffold event an event of the scaffold channel asks for: CREATE_VIEW {id},
     * DESTROY_VIEW, CREATE_BODY_DIALOGS {bodyId, dialogTags}, HIDE_BODY_DIALOGS, SHOW_BODY_DIALOGS
     * {bodyId}; null for any other event (e.g. READY, which the scaffold itself sends).
     */
    fun createScaffoldEvent(event: EventPayload): ScaffoldEvent? {
        val bodyId = event.payload["bodyId"]?.let(::text)
        return when (event.event) {
            "CREATE_VIEW" -> ScaffoldEvent.CreateView(event.payload["id"]?.let(::text))
            "DESTROY_VIEW" -> bodyId?.let { ScaffoldEvent.DestroyView(it) }
            "CREATE_BODY_DIALOGS" -> bodyId?.let { id ->
                ScaffoldEvent.CreateBodyDialogs(id, (event.payload["dialogTags"] as? List<*>).orEmpty().map(::text))
            }
            "HIDE_BODY_DIALOGS" -> bodyId?.let { ScaffoldEvent.HideBodyDialogs(it) }
            "SHOW_BODY_DIALOGS" -> bodyId?.let { ScaffoldEvent.ShowBodyDialogs(it) }
            else -> null
        }
    }

    /** A payload value as text: JSON strings without their quotes. */
    private fun text(value: Any?): String =
        (value as? kotlinx.serialization.json.JsonPrimitive)?.content ?: value.toString()
}
