package com.torlanix.core.model.date

/** A moment as epoch milliseconds. */
data class NyTimestamp(val timeMillis: Long)
