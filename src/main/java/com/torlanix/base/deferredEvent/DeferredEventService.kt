package com.torlanix.base.deferredEvent

/** Something to do later, once its condition holds (e.g. after the user has logged in). */
sealed class Event {
    /** Show the member barcode popup once the user is logged in. */
    object ShowBarcodePopupAfterLogin : Event()
}

/** Keeps deferred events until the page that can run them takes them. */
class DeferredEventService {
    private val events = mutableSetOf<Event>()

    fun addEvent(event: Event) {
        events.add(event)
    }

    /** True (once) when the event was waiting; it is removed. */
    fun consumeEvent(event: Event): Boolean = events.remove(event)
}
