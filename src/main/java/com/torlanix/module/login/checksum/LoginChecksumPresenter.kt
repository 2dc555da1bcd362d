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
        request({ repo.resendVerifyCode(DEVICE_TYPE) }) { view.onVerifyCodeSentSuccess() }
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
        view.startRetryCountDown()
    }

    fun resendDial() = request({ repo.resendVerifyCodeUseVoice(DEVICE_TYPE) }, onLimit = view::showExceedDialLimitDialog) {
        view.showDialingDialog()
        view.startRetryCountDown()
    }

    /** The code entered; the notify options go with a registration that finishes here. */
    fun verify(
        isOpenFlow: Boolean, code: String, refereeInfo: RefereeInfo?, registerData: Map<String, String>?,
        isEmailNotify: Boolean, isSmsNotify: Boolean, isSmsMarketingNotify: Boolean, isPushNotify: Boolean,
    ) = request({ repo.confirmNormalVerifyCode(code) }, onError = view::showAnimatedErrorDialog) { result ->
        when {
            repo.verifyType != LoginChecksumVerifyType.Login -> if (isCellPhoneVerify) view.onVerifySuccess() else view.navigateToNextStep()
            result.Data?.MemberId.isNullOrEmpty() -> view.showLoginErrorDialog(result.Message.orEmpty())
            else -> {
                loginMainManager.setPhoneNumber(repo.cellPhone)
                afterLoginHelper.onLoginSuccess(result.Data?.MemberId, result.Data?.MemberCode)
                afterLoginHelper.handleLoginStatus(LoginStatus.OTPLogin, refereeInfo, deviceId)
            }
        }
    }

    /** Setting a password from the member zone: a good code leads to the password step. */
    fun verifyForSetPassword(code: String, refereeInfo: RefereeInfo?) =
        request({ repo.confirmNormalVerifyCode(code) }, onError = view::showAnimatedErrorDialog) { view.navigateToNextStep() }

    fun dispose() = scope.cancel()

    private fun request(
        call: suspend () -> LoginReturnCode?,
        onLimit: () -> Unit = view::onExceedResendLimit,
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
                result.ReturnCode == RESEND_LIMIT -> onLimit()
                else -> onError(result.Message.orEmpty())
            }
        }
    }

    companion object {
        private const val DEVICE_TYPE = "AndroidApp"
        /** The server's answer when the phone had too many codes sent. */
        private const val RESEND_LIMIT = "API3104"
    }
}
