/*
 * Holds one point transaction as the API names its fields, behind private fields read through
 * same-named lowercase properties that return each value as stored, so any of them may be null.
 */
package com.torlanix.data.model.memberzone

import com.torlanix.core.model.date.TorlanixDate
import java.math.BigDecimal

/** One point transaction of the member. */
class TransactionInfo(
    private val Code: String? = null,
    private val Date: TorlanixDate? = null,
    private val Points: BigDecimal? = null,
    private val OccurType: String? = null,
    private val DisplayForOccurType: String? = null,
    private val DisplayForOrderId: String? = null,
    private val Description: String? = null,
    private val DisplayForOccurInfo: String? = null,
    private val EventType: String? = null,
    private val ExpireDateTime: TorlanixDate? = null,
) {
    val code get() = Code
    val date get() = Date
    /**
     * Null, not zero, when the API leaves the points out.
     */
    val points get() = Points
    val occurType get() = OccurType
    val displayForOccurType get() = DisplayForOccurType
    val displayForOrderId get() = DisplayForOrderId
    val description get() = Description
    val displayForOccurInfo get() = DisplayForOccurInfo
    val eventType get() = EventType
    /**
     * Null when the transaction carries no expiry.
     */
    val expireDateTime get() = ExpireDateTime
}
