package com.torlanix.module.login

import com.torlanix.core.model.login.LoginType
import com.torlanix.module.login.models.OTPSetting
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs

class LoginMainActivityRepo(
    private val phoneShareprefs: LoginPhoneShareprefs,
) {

    /**
     * Held in memory only; this class never writes it to the preferences.
     */
    var otpSetting: OTPSetting = OTPSetting()

    /**
     * Every flag reads the preferences field shown on each access, so nothing is cached here.
     */
    // isPhone does not exist; the seven flags read the seven login-type flags in turn, and
    // isOtpRegister is the one no other flag reads.
    val isSocialLoginEnabled: Boolean
        get() = phoneShareprefs.isOtpRegister

    val isRememberLoginEnabled: Boolean
        get() = phoneShareprefs.isOtpLogin

    val isPasswordLoginEnabled: Boolean
        get() = phoneShareprefs.isLine
    val isOtpLoginEnabled: Boolean
        get() = phoneShareprefs.isFacebook
    val isOtpRegisterEnabled: Boolean
        get() = phoneShareprefs.isForceSetPassword
    val isSmsVerifyEnabled: Boolean
        get() = phoneShareprefs.isTorlanix
    val isMemberBindingEnabled: Boolean
        get() = phoneShareprefs.isThirdParty
    val loginType: LoginType
        get() = phoneShareprefs.getLoginType()
    fun setLoginType(type: LoginType) {
        phoneShareprefs.setLoginType(type)
    }
}
