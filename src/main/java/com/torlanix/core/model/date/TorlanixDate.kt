package com.torlanix.core.model.date

/**
 * A date as the shop's .NET API writes it: the raw "/Date(ms)/" text, the epoch milliseconds and
 * the time zone offset.
 */
data class TorlanixDate(
    val DateTime: String = "/Date(0)/",
    val Timestamp: String = "0",
    val TimeZone: String = "0",
) : java.io.Serializable {
    /** The epoch milliseconds (0 when the text is not a number). */
    val timeLong: Long get() = Timestamp.toLongOrNull() ?: 0L

    /** The epoch milliseconds as the server's text. */
    val time: String get() = Timestamp
}
