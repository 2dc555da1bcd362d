package com.quasatra.app.morpheus.machine

import com.freeletics.flowredux.dsl.FlowReduxStateMachine
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.model.EventPayload

/**
 * A state machine of the engine (FlowRedux): it listens on its channel of the event emitter and
 * turns the events it gets there into its own events E. Its state must be collected while events
 * are dispatched.
 */
abstract class DCStateMachine<S : Any, E : Any>(initialState: S) : FlowReduxStateMachine<S, E>(initialState) {
    abstract val channelName: String

    abstract fun setupEventSubscriber(eventEmitter: IEventEmitter, channelName: String)

    abstract fun clearEventSubscriber(channelName: String)

    abstract suspend fun dispatchEvent(event: EventPayload)

    abstract suspend fun dispatchEvent(event: E)
}
