/*
 * Callbacks that a login or registration screen implements so that shared flow code can drive its
 * progress, errors, alerts and navigation. Only showUnknownError has a body, which calls
 * showSystemError with its empty default message.
 */
package com.torlanix.module.login.delegate

interface LoginRegisterDelegate {

    fun showAlert(message: String)

    fun navigateToRegister()

    fun showSystemError(message: String = "")

    fun showError(message: String)

    fun showProgress()

    fun hideProgress()

    fun hideKeyboard()

    fun onRegisterSuccess()

    fun showWarning(message: String)

    fun showNetworkError(message: String)

    fun setLoginButtonEnabled(checkStatus: Boolean)

    fun onPasswordSet()

    /** A missing or unknown return code: the generic system error. */
    fun showUnknownError() = showSystemError()
}
