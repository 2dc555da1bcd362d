package com.torlanix.data.model.login

/** The express (one-step) OTP check: ReturnCode API0001 with a one-time token to finish the login. */
class ExpressVerifyResponse(
    @JvmField val ReturnCode: String? = null,
    @JvmField val Message: String? = null,
    @JvmField val Data: ExpressVerifyData? = null,
) {
    fun isSuccess(): Boolean = ReturnCode == "API0001"
}

class ExpressVerifyData(@JvmField val AccessToken: String? = null, @JvmField val IsRegistered: Boolean = false)

/** The express login's end: the new session's member (its AUTH cookie comes with the answer). */
class FinishExpressMemberLoginResponse(
    @JvmField val ReturnCode: String? = null,
    @JvmField val Message: String? = null,
    @JvmField val Data: LoginData? = null,
) {
    fun isSuccess(): Boolean = ReturnCode == "API0001"
}

/** The LINE sign-in's code check: ReturnCode API0001 on success, with the member's ids. */
class LoginLineConfirmCodeResult(
    @JvmField val ReturnCode: String? = null,
    @JvmField val Message: String? = null,
    @JvmField val Data: LoginData? = null,
)
