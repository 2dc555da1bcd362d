package com.torlanix.module.login.forceresetpassword

import com.torlanix.base.api.LoginApiClient
import com.torlanix.data.model.login.LoginReturnCode

/** The forced reset's call: the new password for member [mainMemberNo] of shop [loginInfoArgs], with the one-time [token] the password login gave. */
class ForceResetPasswordRepository(
    private val token: String,
    private val mainMemberNo: String,
    val resetPasswordMobileNumber: String,
    private val loginInfoArgs: Int,
) {
    suspend fun resetPassword(password: String): LoginReturnCode =
        LoginApiClient.forceResetPassword(loginInfoArgs, token, mainMemberNo, resetPasswordMobileNumber, password)
}
