package com.quasatra.app.morpheus.machine

/** A state machine of the engine that carries its context C (page, component, processor unit). */
abstract class DCMachine<S : Any, E : Any, C : ContextBase>(initialState: S) : DCStateMachine<S, E>(initialState) {
    abstract val context: C
}
