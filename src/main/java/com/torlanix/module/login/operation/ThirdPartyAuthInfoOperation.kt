package com.torlanix.module.login.operation

/** The answers of the third-party auth info call. */
object ThirdPartyAuthInfoOperation {
    /** The auth info came with the sign-in page's URL. */
    const val SUCCESS_CODE = "API0001"
}
