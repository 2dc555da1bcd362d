package com.torlanix.module.login.password

/** What the password step's presenter asks of its screen. */
interface LoginPasswordDelegate {
    fun showInputErrorDialog(message: String)
    fun showPasswordHintDialog()
    fun navigateToResetPassword(phoneServiceNumber: String, fromReset: Boolean, isSmsOutOfLimit: Boolean, loginChecksumVerifyType: String)
    fun navigateToNextStep()
    fun showErrorAlert(message: String)
    fun onLoginError(message: String)
    fun showErrorDialog(message: String)
    fun hideLoading()
    fun showLoading()
    fun setMultiFactorAuthFields(multiAuthFiledList: List<MultiAuthFiledWrapper>)
    fun showOverLimitDialog()
    fun showForgetPasswdDialog()
}

/** One field the reset-password check asks for: its [name] and the [value] entered. */
data class MultiAuthFiledWrapper(val name: String, val value: String = "")
