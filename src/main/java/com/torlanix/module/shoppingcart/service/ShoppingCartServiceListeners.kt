package com.torlanix.module.shoppingcart.service

import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.data.model.apiresponse.ReturnCode

/** A cart call failed: the host it failed on, the error code or message, and the cause. */
fun interface OnShoppingCartErrorListener {
    fun onError(host: ErrorDisplayCodeUtil.Host, errorMessage: String, throwable: Throwable)
}

/** The server's answer to a quantity change (API0001 when done), or the failure of the call. */
interface OnUpdateQtySuccessListener {
    fun onSuccess(returnCode: ReturnCode)
    fun onFailure(throwable: Throwable?)
}
