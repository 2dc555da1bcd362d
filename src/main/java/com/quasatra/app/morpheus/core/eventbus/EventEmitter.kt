package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.model.EventPayload

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.channels.Channel

/** The engine's event bus: events are published on named channels to the listeners of each channel. */
interface IEventEmitter {
    suspend fun publish(channel: String, event: EventPayload)

    /** Hands every event published on channel to machine until the calling coroutine is cancelled. */
    suspend fun subscribeEvents(channel: String, machine: DCStateMachine<*, *>)

    /** Hands the events of channel named in option to listener until the calling coroutine is cancelled. */
    suspend fun subscribeWithChannel(channel: String, option: SubscribeOption, listener: suspend (EventPayload) -> Unit)

    fun unsubscribeWithChannel(channel: String, listener: suspend (EventPayload) -> Unit)
}

/** Which events of a channel a listener wants, and the tag of the subscription (e.g. "processor_channel_event"). */
data class SubscribeOption(val events: List<String>, val tag: String)

class EventEmitter : IEventEmitter {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<suspend (EventPayload) -> Unit>>()

    /** Events published on a channel while nobody listened there, kept for its first listener. */
    private val pending = HashMap<String, MutableList<EventPayload>>()

    /** Each listener takes the event into its own queue; the publisher does not wait for the listeners' work. */
    override suspend fun publish(channel: String, event: EventPayload) {
        val now = synchronized(pending) {
            listeners[channel]?.takeIf { it.isNotEmpty() } ?: run { pending.getOrPut(channel) { mutableListOf() }.add(event); null }
        }
        now?.forEach { it(event) }
    }

    override suspend fun subscribeEvents(channel: String, machine: DCStateMachine<*, *>) =
        listen(channel) { machine.dispatchEvent(it) }

    override suspend fun subscribeWithChannel(channel: String, option: SubscribeOption, listener: suspend (EventPayload) -> Unit) =
        listen(channel) { if (it.event in option.events) listener(it) }

    /** Hands the channel's events, first those kept while nobody listened, to handle one after another in the calling coroutine. */
    private suspend fun listen(channel: String, handle: suspend (EventPayload) -> Unit) {
        val queue = Channel<EventPayload>(Channel.UNLIMITED)
        val listener: suspend (EventPayload) -> Unit = { queue.send(it) }
        synchronized(pending) {
            listeners.getOrPut(channel) { CopyOnWriteArrayList() }.add(listener)
            pending.remove(channel)?.forEach { queue.trySend(it) }
        }
        try {
            for (event in queue) handle(event)
        } finally {
            unsubscribeWithChannel(channel, listener)
        }
    }

    override fun unsubscribeWithChannel(channel: String, listener: suspend (EventPayload) -> Unit) {
        listeners[channel]?.remove(listener)
    }
}
