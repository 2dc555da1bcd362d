package com.torlanix.data.model.apiresponse

/** The plain answer of the shop's API: ReturnCode API0001 on success, with a Message otherwise. */
open class ReturnCode(
    @JvmField val ReturnCode: String? = null,
    @JvmField val Message: String? = null,
)
