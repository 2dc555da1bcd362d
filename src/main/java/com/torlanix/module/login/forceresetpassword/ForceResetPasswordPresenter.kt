package com.torlanix.module.login.forceresetpassword

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.data.model.login.RegexNumbers
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.helpers.AfterLoginHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The forced password reset: a new password within the shop's length rule is set on the server; its success opens
 * the member's session. An expired token sends the member back to the start of the login.
 */
class ForceResetPasswordPresenter(
    private val view: ForceResetPasswordFragment,
    private val repo: ForceResetPasswordRepository,
) {
    val compositeDisposableHelper = CompositeDisposableHelper()
    private val scope = MainScope()
    private var afterLoginHelper: AfterLoginHelper? = null
    var loginAccount = ""
        private set
    var loginPassword = ""
        private set

    fun setAfterLoginHelper(helper: AfterLoginHelper) {
        afterLoginHelper = helper
    }

    fun validatePassword(textToValidate: String?, context: Context, passwordRegexNumbers: RegexNumbers) {
        val password = textToValidate.orEmpty()
        if (!com.torlanix.module.login.utils.PasswordPatternMatcher.isValid(password, passwordRegexNumbers)) return view.showPasswordLengthError()
        val viewModel = ViewModelProvider(view.requireActivity())[LoginMainActivityViewModel::class.java]
        viewModel.isLoading.value = true
        scope.launch {
            val answer = runCatching { repo.resetPassword(password) }.getOrNull()
            viewModel.isLoading.value = false
            when {
                answer == null -> view.showInputError(context.getString(com.torlanix.R.string.alert_system_busy))
                answer.isSuccess() -> {
                    loginAccount = repo.resetPasswordMobileNumber
                    loginPassword = password
                    afterLoginHelper?.onLoginSuccess(answer.Data?.MemberId, answer.Data?.MemberCode)
                    viewModel.resetPasswordSuccess.value = true
                }
                answer.ReturnCode == TOKEN_EXPIRED -> view.showSignOutRedirectDialog(answer.Message)
                else -> view.showInputError(answer.Message.orEmpty())
            }
        }
    }

    fun onStop() = compositeDisposableHelper.clear()

    fun onDetach() = scope.cancel()

    companion object {
        /** The server's answer when the reset's token is unknown or used (the login must start again). */
        const val TOKEN_EXPIRED = "API3006"
    }
}
