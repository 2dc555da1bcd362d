/*
 * Runs a listener on each JSON value pushed into a flow, gated by the subscriber's guard query
 * evaluated against the current data store. The emitted event is never read, so each decision
 * depends only on the guard and on store state at emission time.
 */
package com.quasatra.app.morpheus.machine.infra

import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.model.valueobject.Subscribe
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

internal class DataStoreSubscriberCollector<T>(
    private val subscriber: Subscribe,
    private val context: ContextBase,
    private val listener: suspend () -> Unit,
) : FlowCollector<JsonElement> {

    override suspend fun emit(event: JsonElement) {
        // Without a guard the listener is not invoked at all.
        val guard = (subscriber as Subscribe.SubscribeDataStore).guard ?: return
        if (guard.isNotEmpty()) {
            val mapper: JsonPathMapper = context.appGlobal.mapper
            // Guard queries reach the store through the "$ds" root key of this one-entry object.
            val base = JsonObject(
                mapOf(
                    "\$ds" to context.appGlobal.dataStoreV2.data,
                ),
            )
            val resolved: JsonElement = mapper.queriesToJsonElement(base, guard)
            // Only primitive results are checked, so an object or array result falls through and
            // invokes the listener.
            if (resolved is JsonPrimitive) {
                val passed: Boolean? = resolved.booleanOrNull
                // False, and primitives like 1 that booleanOrNull maps to null, both block.
                if (passed != true) {
                    logVerbose(
                        "DataStore Subscriber (" +
                            context.id +
                            ") action was guarded!",
                    )
                    return
                }
            }
        } else {
            // An empty guard sets no condition, so the listener runs without querying the store.
            logVerbose(
                "DataStore Subscriber (" +
                    context.id +
                    ") listener.invoke guard is empty",
            )
            listener.invoke()
            return
        }

        logVerbose(
            "DataStore Subscriber (" +
                context.id +
                ") listener.invoke",
        )
        listener.invoke()
    }
}
