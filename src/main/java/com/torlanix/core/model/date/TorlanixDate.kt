package com.torlanix.core.model.date

/**
 * A date as the shop's .NET API writes it: the raw "/Date(ms)/" text, the epoch milliseconds and
 * the time zone offset.
 */
data class TorlanixDate(
    val DateTime: String = "/Date(0)/",
    val Timestamp: String = "0",
    val TimeZone: String = "0",
)
