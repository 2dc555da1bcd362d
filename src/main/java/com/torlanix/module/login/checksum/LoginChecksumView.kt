/*
 * The screen side of the SMS-code step: LoginChecksumPresenter brackets each server call with
 * showProgress and hideProgress, then picks one callback from the answer's return code.
 */
package com.torlanix.module.login.checksum

import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.module.login.config.LoginStatus

/** What the SMS-code step's presenter asks of its screen. */
interface LoginChecksumView {
    /**
     * Called before each request starts; hideProgress comes once the answer or failure arrives,
     * before any result callback.
     */
    fun showProgress()
    fun hideProgress()
    fun onVerifyCodeSentSuccess()
    fun startRetryCountDown()
    fun stopRetryCountDown()
    fun updateStatusTips()
    /**
     * The default answer to the server's resend-limit code; the first code's request and a voice
     * resend show other dialogs instead.
     */
    fun onExceedResendLimit()
    fun showDialingDialog()
    fun showExceedDialLimitDialog()
    fun onAccessTokenReceived(accessToken: String?)
    fun onVerifySuccess()
    fun navigateToNextStep()
    fun navigateToLoginMain()
    fun showErrorDialog(msg: String)
    fun showAnimatedErrorDialog(msg: String)
    fun showLoginErrorDialog(msg: String)
    fun showVerifyErrorDialog(msg: String)
    fun showRetryLoginDialog(msg: String)
    fun showLoginSuccessDialog(message: String, loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
    fun showCouponBindingSuccessDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
    fun showEcouponBindingEmptyDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?)
}
