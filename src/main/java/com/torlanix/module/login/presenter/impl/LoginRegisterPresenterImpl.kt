/*
 * Sets a member's password through one of five server calls and turns the server's reply into
 * callbacks on the view delegate, or into a login handled by AfterLoginHelper. A call to
 * registerAccount first checks the password locally and shows progress. It then starts a coroutine
 * that picks one API call from the flow flags, hands the response body to the matching handle…Code
 * method and always hides progress when done. Every coroutine runs in one scope bound to a single
 * Job, so dispose cancels all requests still in flight. navigateAfterRegister is separate and only
 * reads the registration settings held by RegisterMustFillInfoHolder.
 */
package com.torlanix.module.login.presenter.impl

import android.content.Context
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.data.model.login.FinishExpressMemberResetPasswordResponse
import com.torlanix.data.model.login.LoginReturnCode
import com.torlanix.data.model.login.RegexNumbers
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.R
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.delegate.LoginRegisterDelegate
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.models.OTPSetting
import com.torlanix.module.login.presenter.LoginRegisterPresenter
import com.torlanix.module.login.utils.PasswordPatternMatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginRegisterPresenterImpl @JvmOverloads constructor(
        private val mContext: Context,
        private val mShopId: Int,
        private val mVersionName: String,
        private val mLoginRegisterDelegate: LoginRegisterDelegate,
        mCompositeDisposableHelper: CompositeDisposableHelper,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
) : LoginRegisterPresenter {

    private val afterLoginHelper = AfterLoginHelper(mContext as androidx.fragment.app.FragmentActivity, mShopId, mCompositeDisposableHelper)
    /**
     * The one Job behind scope. Once dispose cancels it, it cannot be started again, so coroutines
     * launched later are cancelled before their body runs.
     */
    private val job = Job()
    private val scope = CoroutineScope(dispatcher + job)
    /**
     * Made once per presenter and passed to every onLoginSuccess call, so all logins from this
     * instance share the same id.
     */
    private val uniqueId = IdManager.generateId()

    override fun dispose() {
        job.cancel()
    }

    /**
     * The branches are checked in a fixed order and only the first match runs: fromRest, then
     * isBindPhoneFlow, then OTP register or reset-password, then a forced set with a temp token,
     * and otherwise plain register. For example, fromRest=true with isBindPhoneFlow=true calls
     * only resetPassword.
     */
    override fun registerAccount(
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
        otpSetting: OTPSetting,
    ) {
        // Validation runs before showProgress, so an invalid password returns without a progress
        // indicator to hide and without any network call.
        if (!PasswordPatternMatcher.isValid(password, passwordLengths)) {
            val errorMsg = mContext.resources.getString(R.string.passwd_length_error)
            mLoginRegisterDelegate.showError(errorMsg)
            return
        }

        mLoginRegisterDelegate.showProgress()

        // Read on the calling thread before launch. It may be null, in which case all four referee
        // fields are sent as null.
        val refereeInfo = RefereeInfo(mContext).getRefereeInfo()

        scope.launch {
            try {
                if (fromRest) {
                    val response = LoginApiClient.resetPassword(
                        countryCode,
                        countryProfileId,
                        cellPhone,
                        password,
                        mShopId,
                        "AndroidApp",
                        "Mobile",
                        mVersionName,
                        refereeInfo?.getRefereeId(),
                        refereeInfo?.getLocationId(),
                        refereeInfo?.getRefereeCode(),
                        refereeInfo?.getSourceType(),
                    )

                    handleResetCode(response?.body(), isOpenFlow, refereeInfo)
                } else if (isBindPhoneFlow) {
                    val response = LoginApiClient.setPassword(
                        countryCode,
                        countryProfileId,
                        cellPhone,
                        password,
                        mShopId,
                        "AndroidApp",
                        "Mobile",
                        mVersionName,
                        isAllNotifyAgree,
                        isEnableAppPush,
                        isEnableEmail,
                        isEnableSms,
                        refereeInfo?.getRefereeId(),
                        refereeInfo?.getLocationId(),
                        refereeInfo?.getRefereeCode(),
                        refereeInfo?.getSourceType(),
                        null
                    )

                    handleBindPhoneCode(response.body())
                } else if (isOTPRegisterFlow || otpSetting.isResetPasswordFlow()) {
                    // Only the reset-password flow sends a verify type. A plain OTP register
                    // (isOTPRegisterFlow=true, not reset) sends null, and its success later calls
                    // onPasswordSet instead of hideKeyboard.
                    val verifyType = if (otpSetting.isResetPasswordFlow()) LoginChecksumVerifyType.ResetPassword.value else null
                    val response = LoginApiClient.setPassword(
                        countryCode,
                        countryProfileId,
                        cellPhone,
                        password,
                        mShopId,
                        "AndroidApp",
                        "Mobile",
                        mVersionName,
                        isAllNotifyAgree,
                        isEnableAppPush,
                        isEnableEmail,
                        isEnableSms,
                        refereeInfo?.getRefereeId(),
                        refereeInfo?.getLocationId(),
                        refereeInfo?.getRefereeCode(),
                        refereeInfo?.getSourceType(),
                        verifyType
                    )

                    handleSetPasswordCode(response.body(), otpSetting.isResetPasswordFlow())
                } else if (isForceSetPassword && otpSetting.getTempToken() != null) {
                    // This endpoint takes Long ids, so mShopId and countryProfileId are widened,
                    // and it also sends the current session id.
                    val response = LoginApiClient.finishExpressMemberResetPassword(
                        otpSetting.getTempToken(),
                        cellPhone,
                        mShopId.toLong(),
                        password,
                        "AndroidApp",
                        "Mobile",
                        mVersionName,
                        IdManager.getSessionId(),
                        countryCode,
                        countryProfileId.toLong()
                    )

                    handleExpressResetResponse(response.body(), refereeInfo)
                } else {
                    val response = LoginApiClient.register(
                        countryCode,
                        countryProfileId,
                        cellPhone,
                        password,
                        mShopId,
                        "AndroidApp",
                        "Mobile",
                        mVersionName,
                        isAllNotifyAgree,
                        isEnableAppPush,
                        isEnableEmail,
                        isEnableSms,
                        refereeInfo?.getRefereeId(),
                        refereeInfo?.getLocationId(),
                        refereeInfo?.getRefereeCode(),
                        refereeInfo?.getSourceType(),
                    )

                    handleRegisterCode(response?.body(), refereeInfo)
                }
            } catch (throwable: Throwable) {
                ApiErrorHandler.handle(throwable)
            } finally {
                mLoginRegisterDelegate.hideProgress()
            }
        }
    }

    /**
     * Acts only for the plain register path, when none of the three flags is set. The two checks
     * are independent: the member may be sent to the register screen and also have the login
     * button state set. When no second question exists, the button is left as it is.
     */
    override fun navigateAfterRegister(
        fromReset: Boolean,
        isOpenFlow: Boolean,
        isOTPRelatedFlow: Boolean,
    ) {
        if (!fromReset && !isOpenFlow && !isOTPRelatedFlow) {
            val registerMustFillObject = RegisterMustFillInfoHolder.getRegistrationSettingMember()
            if (MemberUtils.hasRequiredField(registerMustFillObject) || MemberUtils.hasOptionalField(registerMustFillObject)) {
                mLoginRegisterDelegate.navigateToRegister()
            }

            if (MemberUtils.hasSecondQuestion(registerMustFillObject)) {
                val isSecondQuestionEnabled = MemberUtils.isSecondQuestionEnabled(registerMustFillObject)
                mLoginRegisterDelegate.setLoginButtonEnabled(isSecondQuestionEnabled)
            }
        }
    }

    /**
     * A null body shows nothing. A code not listed here is also ignored with no feedback, because
     * this when has no else. A missing Message is shown as an empty string.
     */
    private fun handleRegisterCode(returnCode: LoginReturnCode?, refereeInfo: RefereeInfo?) {
        if (returnCode == null) return

        when (returnCode.ReturnCode) {
            "API3081" -> afterLoginHelper.onLoginSuccess(LoginStatus.TorlaNixRegister, refereeInfo, uniqueId)
            "API3082" -> mLoginRegisterDelegate.showError(returnCode.Message ?: "")
            "API3083" -> mLoginRegisterDelegate.showNetworkError(returnCode.Message ?: "")
            "API3084" -> mLoginRegisterDelegate.showAlert(returnCode.Message ?: "")
            "API3089" -> mLoginRegisterDelegate.showSystemError(returnCode.Message ?: "")
        }
    }

    /**
     * On success (API3161) the login status depends on isOpenFlow: TorlaNixRegisterOpenFlow for
     * the open flow, TorlaNixReset otherwise.
     */
    private fun handleResetCode(returnCode: LoginReturnCode?, isOpenFlow: Boolean, refereeInfo: RefereeInfo?) {
        if (returnCode == null) return

        when (returnCode.ReturnCode) {
            "API3161" -> if (isOpenFlow) afterLoginHelper.onLoginSuccess(
                LoginStatus.TorlaNixRegisterOpenFlow,
                refereeInfo,
                uniqueId
            ) else afterLoginHelper.onLoginSuccess(LoginStatus.TorlaNixReset, refereeInfo, uniqueId)

            "API3162" -> mLoginRegisterDelegate.showError(returnCode.Message ?: "")
            "API3163" -> mLoginRegisterDelegate.showAlert(returnCode.Message ?: "")
            "API3169" -> mLoginRegisterDelegate.showSystemError(returnCode.Message ?: "")
        }
    }

    /**
     * The whole response is nullable. A null response gives a null subject, which matches no
     * branch, so nothing is shown. Success logs in with the OTPLogin status, not a reset status.
     */
    private fun handleExpressResetResponse(
        finishExpressReset: FinishExpressMemberResetPasswordResponse?,
        refereeInfo: RefereeInfo?,
    ) {
        when (finishExpressReset?.returnCode) {
            "API3161" -> afterLoginHelper.onLoginSuccess(LoginStatus.OTPLogin, refereeInfo, uniqueId)
            "API3162" -> mLoginRegisterDelegate.showError(finishExpressReset?.message ?: "")
            "API3163" -> mLoginRegisterDelegate.showAlert(finishExpressReset?.message ?: "")
            "API3169" -> mLoginRegisterDelegate.showSystemError(finishExpressReset?.message ?: "")
        }
    }

    /**
     * Unlike the other handlers, a null body or unknown code reaches else and calls
     * showUnknownError. On success, a reset-password flow (passed in as
     * isSetPasswordFromMemberZone) only hides the keyboard, while OTP register calls
     * onPasswordSet. API3083 shows a warning here, where handleRegisterCode shows a network error.
     */
    private fun handleSetPasswordCode(returnCode: LoginReturnCode?, isSetPasswordFromMemberZone: Boolean) {
        val msg = returnCode?.Message ?: ""
        when (returnCode?.ReturnCode) {
            "API3081" -> if (isSetPasswordFromMemberZone) {
                mLoginRegisterDelegate.hideKeyboard()
            } else {
                mLoginRegisterDelegate.onPasswordSet()
            }

            "API3082" -> mLoginRegisterDelegate.showError(msg)
            "API3083" -> mLoginRegisterDelegate.showWarning(msg)
            "API3084" -> mLoginRegisterDelegate.showAlert(msg)
            "API3089" -> mLoginRegisterDelegate.showSystemError(msg)
            // missing or unknown return code
            else -> mLoginRegisterDelegate.showUnknownError()
        }
    }

    /**
     * Success calls onRegisterSuccess on the delegate rather than logging in through
     * afterLoginHelper. A null body is ignored, while an unrecognised code calls showUnknownError.
     */
    private fun handleBindPhoneCode(returnCode: LoginReturnCode?) {
        if (returnCode == null) return

        when (returnCode.ReturnCode) {
            "API3081" -> mLoginRegisterDelegate.onRegisterSuccess()
            "API3082" -> mLoginRegisterDelegate.showError(returnCode.Message ?: "")
            "API3083" -> mLoginRegisterDelegate.showWarning(returnCode.Message ?: "")
            "API3084" -> mLoginRegisterDelegate.showAlert(returnCode.Message ?: "")
            "API3089" -> mLoginRegisterDelegate.showSystemError(returnCode.Message ?: "")
            else -> mLoginRegisterDelegate.showUnknownError()
        }
    }
}
