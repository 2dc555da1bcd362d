package com.torlanix.data.model.login

/** The login API's answer: ReturnCode API0001 on success with the member's ids in Data, a Message otherwise. */
class LoginReturnCode(
    @JvmField val ReturnCode: String? = null,
    @JvmField val Message: String? = null,
    @JvmField val Data: LoginData? = null,
) {
    fun isSuccess(): Boolean = ReturnCode == "API0001"
}

class LoginData(
    @JvmField val MemberId: String? = null,
    @JvmField val MemberCode: String? = null,
    /** With ReturnCode API3005 (the password must be reset first): the one-time token for the forced reset. */
    @JvmField val ResetToken: String? = null,
)
