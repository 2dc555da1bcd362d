package com.quasatra.app.morpheus.platformevent

import java.util.concurrent.ConcurrentHashMap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

private val payloadJson = Json { ignoreUnknownKeys = true }

/**
 * Something a design-cloud page asks the host app to do, by name. The host app supplies what to
 * do with the decoded payload; a payload the action can't read, in any form, is dropped, as the host
 * drops ids it can't use.
 */
abstract class PlatformAction<P>(
    val name: String,
    private val payloadSerializer: KSerializer<P>,
    private val onAction: (P) -> Unit,
) {
    fun perform(payload: JsonElement) {
        val decoded = try {
            payloadJson.decodeFromJsonElement(payloadSerializer, payload)
        } catch (e: Exception) {
            return
        }
        onAction(decoded)
    }
}

/** The host app's actions by name; registering a second action under a name replaces the first. */
class PlatformEventCenter {
    private val actions = ConcurrentHashMap<String, PlatformAction<*>>()

    /** The actions registered now, one per name. */
    val registeredActions: Set<PlatformAction<*>> get() = actions.values.toSet()

    fun registerAction(action: PlatformAction<*>) {
        actions[action.name] = action
    }

    /** Removes action if it is still the one registered under its name. */
    fun unregisterAction(action: PlatformAction<*>) {
        actions.remove(action.name, action)
    }

    /** Runs the action registered under name; false when there is none. */
    fun dispatch(name: String, payload: JsonElement): Boolean {
        val action = actions[name] ?: return false
        action.perform(payload)
        return true
    }
}
