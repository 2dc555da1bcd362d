package com.torlanix.data.model.memberzone

/** A page of the member's point transactions and how many there are in all. */
class TransactionReturnCode(
    private val ReturnCode: String? = null,
    private val Message: String? = null,
    private val Data: TransactionData? = null,
) {
    val returnCode get() = ReturnCode
    val message get() = Message
    val data: TransactionData get() = Data ?: TransactionData()
}

class TransactionData(private val TransactionList: List<TransactionInfo>? = null, private val TotalCount: Int = 0) {
    val transactionList: List<TransactionInfo>? get() = TransactionList
    val totalCount: Int get() = TotalCount
}
