package com.torlanix.module.login.models

/** The OTP limits of the current login (held in memory by the login screen's repo). */
data class OTPSetting(val resendLimit: Int = 0, val voiceLimit: Int = 0)
