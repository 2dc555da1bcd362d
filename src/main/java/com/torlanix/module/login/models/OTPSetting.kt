package com.torlanix.module.login.models

/** The OTP limits of the current login (held in memory by the login screen's repo). */
/** [isEnableOTPPasswordSetup]: a member logged in by SMS code is asked to set a password. */
/** [resetPasswordFlow]: the code confirmed a password reset; [tempToken]: an express login's token for a forced reset. */
data class OTPSetting(
    val resendLimit: Int = 0, val voiceLimit: Int = 0, val isEnableOTPPasswordSetup: Boolean = false,
    private val resetPasswordFlow: Boolean = false, private val tempToken: String? = null,
) {
    fun isResetPasswordFlow(): Boolean = resetPasswordFlow
    fun getTempToken(): String? = tempToken
}
