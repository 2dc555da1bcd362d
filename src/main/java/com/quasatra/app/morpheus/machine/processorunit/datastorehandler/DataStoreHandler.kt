/*
 * Applies data-store changes that are requested on a processor's channel. The event emitter hands
 * each event of the channel to DataStoreHandlerMachine. The machine wraps the event as a
 * DataStoreHandlerEvent and dispatches it into its one-state FlowRedux spec. The spec's handler
 * edits the data store at the requested path and then publishes the bound after event.
 * DataStoreHandlerContext names which event triggers which change. Events arrive only after
 * setupEventSubscriber has run, and clearEventSubscriber ends that by cancelling the job.
 */
package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.model.EventPayload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** A data-store handler unit: the events of its processor's channel it acts on (bind...Event) and sends when done (bind...AfterEvent). */
data class DataStoreHandlerContext(
    override val id: String,
    override val appGlobal: AppGlobal,
    val processorChannelName: String,
    val rootDataStorePath: String? = null,
    override val parent: String? = null,
    val bindDeleteDataEvent: String? = null,
    val bindDeleteDataAfterEvent: String? = null,
    val bindEmptyDataEvent: String? = null,
    val bindEmptyDataAfterEvent: String? = null,
    val bindSetDataEvent: String? = null,
    val bindSetDataAfterEvent: String? = null,
    val bindInsertArrayDataEvent: String? = null,
    val bindInsertArrayDataAfterEvent: String? = null,
    val bindPushArrayDataEvent: String? = null,
    val bindPushArrayDataAfterEvent: String? = null,
) : ContextBase

/**
 * The only state: handling an event never moves the machine to another state.
 */
data object DataStoreHandlerState

/** An event of the processor's channel, handed to the unit. */
data class DataStoreHandlerEvent(val event: EventPayload)

/**
 * Changes the data store at the payload's "path" (under the processor's root path) with its "value"
 * ("index" for inserts) on its bound event, then publishes the after event with the same payload.
 */
class DataStoreHandlerMachine(
    override val context: DataStoreHandlerContext,
    private val scope: CoroutineScope = appScope,
) : DCMachine<DataStoreHandlerState, DataStoreHandlerEvent, DataStoreHandlerContext>(DataStoreHandlerState) {

    init {
        spec {
            inState<DataStoreHandlerState> {
                // Each event runs handle to completion before the unchanged state is returned.
                on<DataStoreHandlerEvent> { action, state ->
                    handle(action.event)
                    state.noChange()
                }
            }
        }
    }

    override val channelName: String get() = context.processorChannelName

    private var job: Job? = null

    private suspend fun handle(event: EventPayload) {
        val store = context.appGlobal.dataStoreV2
        // An event without a primitive "path" changes nothing and publishes no after event.
        val path = (event.payload["path"] as? JsonPrimitive)?.content ?: return
        // A null or empty root leaves the path as it is; root "form" with path "user.name" gives
        // "form.user.name".
        val fullPath = listOfNotNull(context.rootDataStorePath?.takeIf { it.isNotEmpty() }, path).joinToString(".")
        val value = event.payload["value"]
        val after = with(context) {
            // Branches are tried in this order, so an event name bound to several operations runs
            // only the first one; an event bound to none returns early.
            when (event.event) {
                // Set, push and insert need a "value"; without one the handler returns before it
                // changes anything or publishes.
                bindSetDataEvent -> bindSetDataAfterEvent.also { store.setData(fullPath, value ?: return) }
                bindDeleteDataEvent -> bindDeleteDataAfterEvent.also { store.deleteData(fullPath) }
                bindEmptyDataEvent -> bindEmptyDataAfterEvent.also { store.emptyData(fullPath) }
                bindPushArrayDataEvent -> bindPushArrayDataAfterEvent.also { store.pushArrayData(fullPath, value ?: return) }
                bindInsertArrayDataEvent -> bindInsertArrayDataAfterEvent.also {
                    // A missing or non-integer "index" inserts at position 0.
                    store.insertArrayData(fullPath, value ?: return, (event.payload["index"] as? JsonPrimitive)?.intOrNull ?: 0)
                }
                else -> return
            }
        }
        // Nothing is published when the after event is unbound. The after event goes out on this
        // same channel, so this unit gets it back and skips it unless it equals one of its bound
        // events.
        after?.let { context.appGlobal.eventEmitter.publish(channelName, EventPayload(it, event.payload)) }
    }

    /** Keeps the machine's state collected (so events can be dispatched) while it listens on the channel. */
    override fun setupEventSubscriber(eventEmitter: IEventEmitter, channelName: String) {
        job = scope.launch {
            // UNDISPATCHED starts the state collector before the subscription begins, so
            // dispatched events are processed from the first one on.
            launch(start = CoroutineStart.UNDISPATCHED) { state.collect { } }
            // Suspends until the job is cancelled.
            eventEmitter.subscribeEvents(channelName, this@DataStoreHandlerMachine)
        }
    }

    override fun clearEventSubscriber(channelName: String) {
        // Cancelling the job stops both the collector and the subscription, whose listener is then
        // removed from the emitter.
        job?.cancel()
        job = null
    }

    override suspend fun dispatchEvent(event: EventPayload) = dispatchEvent(DataStoreHandlerEvent(event))

    override suspend fun dispatchEvent(event: DataStoreHandlerEvent) = dispatch(event)
}
