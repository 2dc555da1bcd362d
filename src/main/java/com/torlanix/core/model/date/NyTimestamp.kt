package com.torlanix.core.model.date

/** A moment as epoch milliseconds. */
data class NyTimestamp(val timeMillis: Long) {
    constructor(date: TorlanixDate) : this(date.timeLong)

    fun toLong(): Long = timeMillis
}
