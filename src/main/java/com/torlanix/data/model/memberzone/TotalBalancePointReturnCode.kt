/*
 * Exposes the balance answer's return code, message and point data, each null when absent.
 */
package com.torlanix.data.model.memberzone

/** The member's point balance answer. */
class TotalBalancePointReturnCode(
    private val ReturnCode: String? = null,
    private val Message: String? = null,
    private val Data: TotalBalancePointData? = null,
) {
    val returnCode get() = ReturnCode
    val message get() = Message
    fun getData(): TotalBalancePointData? = Data
}
