package com.torlanix.module.login.models

/** The OTP limits of the current login (held in memory by the login screen's repo). */
/** [isEnableOTPPasswordSetup]: a member logged in by SMS code is asked to set a password. */
data class OTPSetting(val resendLimit: Int = 0, val voiceLimit: Int = 0, val isEnableOTPPasswordSetup: Boolean = false)
