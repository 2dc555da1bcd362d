package com.torlanix.data.config

/** The SMS template a verification code is sent with ([value] is the API's smsType). */
enum class VerifyCodeSmsType(val value: String) {
    REGISTER_MEMBER("RegisterMember"),
    MEMBER_PASSWORD("MemberPassword"),
    LOGIN_MEMBER("LoginMember"),
}
