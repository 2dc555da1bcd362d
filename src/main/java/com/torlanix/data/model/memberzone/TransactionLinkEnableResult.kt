package com.torlanix.data.model.memberzone

/** Whether a transaction links to its order detail. */
class TransactionLinkEnableResult(private val ReturnCode: String? = null, private val Data: TransactionLinkEnable? = null) {
    val returnCode get() = ReturnCode
    val data: TransactionLinkEnable? get() = Data
}

class TransactionLinkEnable(private val EnableLink: Boolean? = null) {
    val enableLink: Boolean? get() = EnableLink
}
