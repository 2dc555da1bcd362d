package com.torlanix.core.global.config.id

import java.util.UUID

/** The ids the app makes for tracking. */
object IdManager {
    /** A new id for one event, so the trackers that receive it can match it up. */
    @JvmStatic
    fun generateEventId(): String = UUID.randomUUID().toString()
}
