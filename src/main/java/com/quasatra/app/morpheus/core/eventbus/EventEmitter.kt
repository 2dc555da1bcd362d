package com.quasatra.app.morpheus.core.eventbus

import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.model.EventPayload

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.awaitCancellation

/** The engine's event bus: events are published on named channels to the listeners of each channel. */
interface IEventEmitter {
    suspend fun publish(channel: String, event: EventPayload)

    /** Hands every event published on channel to machine until the calling coroutine is cancelled. */
    suspend fun subscribeEvents(channel: String, machine: DCStateMachine<*, *>)

    fun unsubscribeWithChannel(channel: String, listener: suspend (EventPayload) -> Unit)
}

class EventEmitter : IEventEmitter {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<suspend (EventPayload) -> Unit>>()

    /** Listeners run one after another in the publisher's coroutine. */
    override suspend fun publish(channel: String, event: EventPayload) {
        listeners[channel]?.forEach { it(event) }
    }

    override suspend fun subscribeEvents(channel: String, machine: DCStateMachine<*, *>) {
        val listener: suspend (EventPayload) -> Unit = { machine.dispatchEvent(it) }
        listeners.getOrPut(channel) { CopyOnWriteArrayList() }.add(listener)
        try {
            awaitCancellation()
        } finally {
            unsubscribeWithChannel(channel, listener)
        }
    }

    override fun unsubscribeWithChannel(channel: String, listener: suspend (EventPayload) -> Unit) {
        listeners[channel]?.remove(listener)
    }
}
