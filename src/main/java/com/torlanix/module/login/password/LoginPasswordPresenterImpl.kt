package com.torlanix.module.login.password

import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.LoginMainManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoginPasswordPresenterImpl(
    private val afterLoginHelper: AfterLoginHelper,
    private val view: LoginPasswordDelegate,
    private val repo: LoginPasswordRepo,
    private val compositeDisposableHelper: CompositeDisposableHelper,
    private val loginMainManager: LoginMainManager,
) : LoginPasswordPresenter {
    private val scope = MainScope()

    override val countryCode: String get() = repo.countryCode
    override fun getPhoneNumber(): String = repo.phoneNumber
    override fun getCountryName(): String = repo.countryName
    override fun getCountryId(): Int = repo.countryId

    /** A password shorter than 6 characters is not sent; the server's message is shown on a refusal. */
    override fun login(password: String, refereeCode: String) {
        if (password.length < MIN_PASSWORD_LENGTH) return view.showPasswordHintDialog()
        view.showLoading()
        scope.launch {
            val result = runCatching { repo.login(password, refereeCode) }
            result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            view.hideLoading()
            result.onSuccess {
                if (it.isSuccess()) afterLoginHelper.onLoginSuccess(it.Data?.MemberId, it.Data?.MemberCode)
                // A phone with no member yet registers: its SMS code first, then the password (LoginRegisterFragment).
                else if (it.ReturnCode == FORCE_RESET_PASSWORD) afterLoginHelper.onForceResetPassword(it.Data?.MemberId.orEmpty(), it.Data?.ResetToken.orEmpty(), repo.phoneNumber)
                else if (it.ReturnCode == NOT_A_MEMBER) view.navigateToResetPassword("", false, false, "Register")
                else view.onLoginError(it.Message.orEmpty())
            }.onFailure { view.showErrorDialog("") }
        }
    }

    /** After [MAX_INPUT_TIMES] wrong passwords the member is sent back to the start of the login. */
    override fun handleLoginError(inputTimes: Int, message: String) {
        if (inputTimes >= MAX_INPUT_TIMES) view.showOverLimitDialog() else view.showInputErrorDialog(message)
    }

    override fun loginWithSms() = view.navigateToResetPassword("", false, false, "OTPLogin")

    override fun forgetPassword() = view.showForgetPasswdDialog()

    /** A shop that asks more before a reset (multi-factor) names its fields: the member fills them in the popup first. */
    override fun confirmForgetPassword() {
        view.showLoading()
        scope.launch {
            val result = runCatching { repo.getMultiFactorAuthFields() }
            result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            view.hideLoading()
            result.onSuccess { fields -> if (fields.isNullOrEmpty()) resetPassword() else view.setMultiFactorAuthFields(fields.map { MultiAuthFiledWrapper(it) }) }
                .onFailure { view.showErrorDialog("") }
        }
    }

    /** The popup's fields, checked by the server; a match goes on to the reset's SMS code, else the server's message shows as an alert. */
    override fun verifyMultiFactorAuth(fields: List<MultiAuthFiledWrapper>) {
        view.showLoading()
        scope.launch {
            val result = runCatching { repo.verifyMultiFactorAuth(fields.associate { it.name to it.value }) }
            result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            view.hideLoading()
            result.onSuccess { if (it.isSuccess()) resetPassword() else view.showErrorAlert(it.Message.orEmpty()) }
                .onFailure { view.showErrorDialog("") }
        }
    }

    private fun resetPassword() = view.navigateToResetPassword("", true, false, "ResetPassword")

    override fun cleanUp() = scope.cancel()

    companion object {
        const val MIN_PASSWORD_LENGTH = 6
        const val MAX_INPUT_TIMES = 5
        /** The server's answer for a phone that has no member. */
        const val NOT_A_MEMBER = "API3001"
        /** The server's answer for a right password that must be replaced first (forced reset, ForceResetPasswordFragment). */
        const val FORCE_RESET_PASSWORD = "API3005"
    }
}
