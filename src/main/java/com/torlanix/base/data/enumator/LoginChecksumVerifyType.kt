package com.torlanix.base.data.enumator

/**
 * What an SMS code (OTP) confirms; [value] is the name the login API knows it by (its "project").
 * Login is the SMS login the password step offers ("OTPLogin").
 */
enum class LoginChecksumVerifyType(val value: String) {
    Login("OTPLogin"),
    Register("Register"),
    ResetPassword("ResetPassword"),
    ForceSetPassword("ForceSetPassword"),
    SetPasswordFromMemberZone("SetPasswordFromMemberZone"),
    CellPhoneVerify("CellPhoneVerify"),
    BindPhone("BindPhone"),
    BindPhoneAndSetPassword("BindPhoneAndSetPassword");

    companion object {
        /** The type of this value (or name); Login when unknown. */
        @JvmStatic
        fun from(value: String?): LoginChecksumVerifyType = entries.firstOrNull { it.value == value || it.name == value } ?: Login
    }
}
