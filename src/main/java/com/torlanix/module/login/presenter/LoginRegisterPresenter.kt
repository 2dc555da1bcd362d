/*
 * Declares what a login-module presenter offers. It registers an account from phone, password,
 * consent and flow flags. It navigates onward after registration and releases its resources
 * through dispose.
 */
package com.torlanix.module.login.presenter

import com.torlanix.data.model.login.RegexNumbers
import com.torlanix.module.login.models.OTPSetting

interface LoginRegisterPresenter {
    fun dispose()
    fun registerAccount(
        countryCode: String,
        countryProfileId: Int,
        cellPhone: String,
        password: String,
        fromRest: Boolean,
        isAllNotifyAgree: Boolean,
        isEnableAppPush: Boolean?,
        isEnableEmail: Boolean?,
        isEnableSms: Boolean?,
        isOpenFlow: Boolean,
        isBindPhoneFlow: Boolean,
        passwordLengths: RegexNumbers,
        isOTPRegisterFlow: Boolean,
        isForceSetPassword: Boolean,
        otpSetting: OTPSetting
    )

    /**
     * Takes only the three flags that decide where to go next.
     */
    fun navigateAfterRegister(
        fromRest: Boolean,
        isOpenFlow: Boolean,
        isOTPRelatedFlow: Boolean
    )
}
