package com.torlanix.module.login.checksum

import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.core.model.login.LoginType
import com.torlanix.data.model.login.LoginReturnCode
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.LoginMainManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The SMS-code step: a code is sent when the step opens; it can be sent again by SMS or voice call
 * (the server limits how often). A code the server accepts logs the member in (OTP login) or lets the
 * flow go on (register, reset password, phone verification).
 */
class LoginChecksumPresenter(
    private val view: LoginChecksumView,
    private val repo: LoginChecksumRepository,
    private val afterLoginHelper: AfterLoginHelper,
    private val loginMainManager: LoginMainManager,
    private val loginType: LoginType,
    private val deviceId: String,
) {
    private val scope = MainScope()
    private var isCellPhoneVerify = false

    init {
        // The step's first code. The limit dialogs act on the resend area, which exists only once "Did not get
        // the SMS?" is tapped: a phone already at the limit gets the server's message, and the dialog on a resend.
        request({ repo.resendVerifyCode(DEVICE_TYPE) }, onLimit = view::showErrorDialog) { view.onVerifyCodeSentSuccess() }
    }

    fun setCellPhoneVerify(isCellPhoneVerify: Boolean) {
        this.isCellPhoneVerify = isCellPhoneVerify
    }

    fun getCountryCode(): String = repo.countryCode
    fun getAreaCode(): String = repo.countryCode
    fun getCountryId(): Int = repo.countryProfileId
    fun getPhoneNumber(): String = repo.cellPhone

    fun resendSms() = request({ repo.resendVerifyCode(DEVICE_TYPE) }) {
        view.onVerifyCodeSentSuccess()
        restartRetryCountDown()
    }

    fun resendDial() = request({ repo.resendVerifyCodeUseVoice(DEVICE_TYPE) }, onLimit = { view.showExceedDialLimitDialog() }) {
        view.showDialingDialog()
        restartRetryCountDown()
    }

    /** Each sent code waits the full time again, from a fresh countdown. */
    private fun restartRetryCountDown() {
        view.stopRetryCountDown()
        view.startRetryCountDown()
    }

    /**
     * The code entered; the notify options go with a registration that finishes here. A sign-in of LINE,
     * Facebook or a shop account (third party) binds the phone to it with its own check, which logs the member in.
     */
    fun verify(
        isOpenFlow: Boolean, code: String, refereeInfo: RefereeInfo?, registerData: Map<String, String>?,
        isEmailNotify: Boolean, isSmsNotify: Boolean, isSmsMarketingNotify: Boolean, isPushNotify: Boolean,
    ) = when {
        // The sign-in's token (the step's state) marks its flow; the last login's type alone may be an older one.
        loginType == LoginType.ThirdParty && repo.thirdPartyToken.isNotEmpty() -> request({ repo.confirmThirdPartyVerifyCode(code, refereeInfo, isPushNotify) }, onError = view::showAnimatedErrorDialog) {
            loggedIn(it, LoginStatus.ThirdPartyRegister, refereeInfo)
        }
        loginType == LoginType.Facebook && repo.thirdPartyToken.isNotEmpty() -> request({
            repo.confirmFacebookVerifyCode(code, repo.thirdPartyToken, refereeInfo, isEmailNotify && isSmsNotify && isPushNotify, isPushNotify, isEmailNotify, isSmsNotify)
        }, onError = view::showAnimatedErrorDialog) { loggedIn(it, LoginStatus.FacebookRegister, refereeInfo) }
        loginType == LoginType.Line && repo.thirdPartyToken.isNotEmpty() -> request({ repo.confirmLineVerifyCode(code, refereeInfo, isPushNotify)?.let { LoginReturnCode(it.ReturnCode, it.Message, it.Data) } },
            onError = view::showAnimatedErrorDialog) { loggedIn(it, LoginStatus.LineRegister, refereeInfo) }
        else -> verifyPhone(code, refereeInfo)
    }

    /**
     * A sign-in's phone check went through ([result] has the member's ids, the session is open). A message the
     * server sends with it is shown first; the login completes once it is closed (by its OK or by Back).
     */
    private fun loggedIn(result: LoginReturnCode, status: LoginStatus, refereeInfo: RefereeInfo?) {
        loginMainManager.setPhoneNumber(repo.cellPhone)
        afterLoginHelper.onLoginSuccess(result.Data?.MemberId, result.Data?.MemberCode)
        if (result.Message.isNullOrEmpty()) afterLoginHelper.handleLoginStatus(status, refereeInfo, deviceId)
        else view.showLoginSuccessDialog(result.Message, status, refereeInfo)
    }

    private fun verifyPhone(code: String, refereeInfo: RefereeInfo?) = request({ repo.confirmNormalVerifyCode(code) }, onError = view::showAnimatedErrorDialog) { result ->
        when {
            repo.verifyType != LoginChecksumVerifyType.Login -> if (isCellPhoneVerify) view.onVerifySuccess() else view.navigateToNextStep()
            result.Data?.MemberId.isNullOrEmpty() -> view.showLoginErrorDialog(result.Message.orEmpty())
            else -> loggedIn(result, LoginStatus.OTPLogin, refereeInfo)
        }
    }

    /** Setting a password from the member zone: a good code leads to the password step. */
    fun verifyForSetPassword(code: String, refereeInfo: RefereeInfo?) =
        request({ repo.confirmNormalVerifyCode(code) }, onError = view::showAnimatedErrorDialog) { view.navigateToNextStep() }

    fun dispose() = scope.cancel()

    private fun request(
        call: suspend () -> LoginReturnCode?,
        onLimit: (String) -> Unit = { view.onExceedResendLimit() },
        onError: (String) -> Unit = view::showErrorDialog,
        onSuccess: (LoginReturnCode) -> Unit,
    ) {
        view.showProgress()
        scope.launch {
            val result = runCatching { call() }.getOrNull()
            view.hideProgress()
            when {
                result == null -> onError("")
                result.isSuccess() -> onSuccess(result)
                result.ReturnCode == RESEND_LIMIT -> onLimit(result.Message.orEmpty())
                result.ReturnCode == NO_CODE -> view.showRetryLoginDialog(result.Message.orEmpty())
                result.ReturnCode == NOT_A_MEMBER -> view.showVerifyErrorDialog(result.Message.orEmpty())
                else -> onError(result.Message.orEmpty())
            }
        }
    }

    companion object {
        private const val DEVICE_TYPE = "AndroidApp"
        /** The server's answer when the phone had too many codes sent. */
        private const val RESEND_LIMIT = "API3104"
        /** The server holds no code for the phone (none asked, or already used): the login starts again. */
        private const val NO_CODE = "API3102"
        /** The phone has no member (the SMS login's check): the login starts again. */
        private const val NOT_A_MEMBER = "API3001"
    }
}
