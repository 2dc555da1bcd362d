/*
 * Password reset screen. In onAttach it builds a ForceResetPasswordPresenter over a repository
 * made from the route arguments. The activity-shared LoginMainActivityViewModel supplies the
 * password length limits, the rule texts, the loading state and reset success. A click on the
 * button passes the entered text and the length limits to the presenter. On success, the
 * presenter's account and password are stored in LoginMainManager before the view model is told to
 * finish the reset. The presenter also receives onStop and onDetach.
 */
package com.torlanix.module.login.forceresetpassword

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.data.model.login.RegexNumbers
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.manager.ProgressManager
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.Utils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.R
import com.torlanix.nineyirouter.routeargs.argsgen.ForceResetPasswordFragmentArgs
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.theme.AppCompatTintUtil

class ForceResetPasswordFragment : Fragment() {
    /**
     * The view model is scoped to the activity, so other fragments there share it; this factory is
     * used only when the activity has no instance yet.
     */
    private val viewModel by activityViewModels<LoginMainActivityViewModel> {
        createViewModelFactory()
    }

    private val routeArgs: ForceResetPasswordFragmentArgs by routeArgs()

    /**
     * Assigned in onCreateView; setLoginButtonEnabled reads its context, so it must not run before
     * the view is inflated.
     */
    lateinit var rootView: View

    private lateinit var passwordInputBox: CustomInputTextLayout

    private lateinit var loginButton: Button

    private lateinit var passwordLengthRule: TextView

    private lateinit var passwordRulesDescription: TextView

    /**
     * Created in onAttach; onStop, onDetach, onResetSuccess and validatePassword all depend on it
     * being set.
     */
    lateinit var presenter: ForceResetPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 若共用的 viewModel 尚無密碼規則，則自行取得
        if (viewModel.passwordRegexNumbers.value == null) {
            // The result comes back through passwordRegexNumbers, which observeViewModel watches
            // to show the length rule.
            viewModel.fetchPasswordRegexNumbers(routeArgs.loginInfoArgs)
        }
    }

    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any non-empty text enables the button; length and rule checks wait until the click.
            onPasswordChanged(s.isNotEmpty())
        }

        override fun afterTextChanged(editable: Editable?) = Unit
    }

    private fun onPasswordChanged(enable: Boolean) {
        setLoginButtonEnabled(checkStatus = enable)
    }

    private fun navigateToLogin() {
        // Only reached from the sign-out dialog's button; it opens the login main fragment inside
        // login_main_container.
        NyRouter.build(R.string.routingLoginMainFragment).withInfo {
            fragment {
                setContainerId(com.torlanix.module.login.R.id.login_main_container)
            }
        }.navigate(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeStates()
    }

    private fun initViews(view: View) {
        observeViewModel(view)
        passwordInputBox = view.findViewById(com.torlanix.module.login.R.id.passwordInputBox)
        passwordInputBox.run {
            enablePasswordMode()
            showPasswordToggle()
            addTextChangedListener(passwordWatcher)
            editText.requestFocus()
        }
        loginButton = view.findViewById(com.torlanix.module.login.R.id.loginButton)
        CmsColor.getInstance().setButtonColor(loginButton)
        // The field starts empty, so the button starts disabled, matching what the watcher would
        // set.
        setLoginButtonEnabled(false)
        loginButton.setOnClickListener {
            Utils.hideKeyboard(loginButton.context, loginButton)
            // If the limits have not loaded yet, the presenter gets 1 and 128 as the bounds, so a
            // 5-character password is checked against 1 to 128.
            validatePassword(viewModel.passwordRegexNumbers.value ?: RegexNumbers(1, 128))
        }
    }

    private fun createViewModelFactory(): LoginViewModelFactory {
        // The application context is passed because the activity-scoped view model and its
        // repository can outlive this fragment.
        val context = requireContext().applicationContext
        return LoginViewModelFactory(
            LoginMainActivityRepo(
                LoginPhoneShareprefs(context),
            ),
            PasswordSettingRepository(),
        )
    }

    private fun observeViewModel(view: View) {
        passwordLengthRule = view.findViewById(com.torlanix.R.id.passwd_length_rule)
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are registered again without duplicates when it is recreated.
        viewModel.passwordRegexNumbers.observe(viewLifecycleOwner, Observer(::showPasswordLengthRule))

        passwordRulesDescription = view.findViewById(com.torlanix.R.id.passwd_rules_description)
        viewModel.passwordRules.observe(viewLifecycleOwner, Observer(::showPasswordRules))
    }

    private fun showPasswordLengthRule(passwordRegexNumbers: RegexNumbers?) {
        // A null value hides the line. Limits of 8 and 20, for example, yield "・" followed by the
        // formatted string given "8" and "20".
        passwordRegexNumbers?.run {
            passwordLengthRule.text =
                "・${
                    getString(
                        com.torlanix.module.login.R.string.passwd_rules_length,
                        minNumber.toString(),
                        maxNumber.toString(),
                    )
                }"
            passwordLengthRule.visibility = View.VISIBLE
        } ?: run {
            passwordLengthRule.visibility = View.GONE
        }
    }

    private fun showPasswordRules(passwordRules: List<String>?) {
        // A null or empty list leaves the description as it was rather than hiding it. For a list
        // ["A", "B"] the text becomes "・A\n・B".
        if (!passwordRules.isNullOrEmpty()) {
            passwordRulesDescription.text =
                passwordRules.joinToString(separator = "\n・", prefix = "・")
            passwordRulesDescription.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the raw text at click time; the presenter decides what happens next.
     */
    fun validatePassword(passwordRegexNumbers: RegexNumbers) {
        val enteredPassword = passwordInputBox.text
        val context = requireContext()
        presenter.validatePassword(
            textToValidate = enteredPassword,
            context = context,
            passwordRegexNumbers = passwordRegexNumbers,
        )
    }

    private fun showResetPasswordFailDialog(message: String) {
        LoginDialogUtils.showDialog(
            context,
            "",
            message,
            { dialogInterface, _ -> dialogInterface.dismiss() },
            null,
        )
    }

    /**
     * Unlike the failure dialog, dismissing this one also navigates back to the login screen.
     */
    fun showSignOutRedirectDialog(message: String?) {
        LoginDialogUtils.showDialog(
            context,
            "",
            message,
            { dialogInterface, _ -> dialogInterface.dismiss(); navigateToLogin() },
            null,
        )
    }

    fun showProgress() {
        ProgressManager.getInstance().show()
    }

    fun hideProgress() {
        ProgressManager.getInstance().dismiss()
    }

    fun showInputError(message: String) {
        // The progress indicator is dismissed first, and the failure dialog opens only when the
        // input box's error animation ends.
        hideProgress()
        passwordInputBox.playErrorAnimation(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                showResetPasswordFailDialog(message = message)
            }
        })
    }

    fun showPasswordLengthError() {
        val message = resources.getString(com.torlanix.module.login.R.string.passwd_length_error)
        showInputError(message = message)
    }

    /**
     * The enabled state uses the CMS button color. The disabled state tints both pressed and
     * normal with the same color resource, so pressing shows no change.
     */
    fun setLoginButtonEnabled(checkStatus: Boolean) {
        if (checkStatus) {
            CmsColor.getInstance().setButtonColor(loginButton)
            loginButton.isEnabled = true
        } else {
            val pressedColor = ContextCompat.getColor(
                rootView.context,
                com.torlanix.module.base.R.color.cms_color_black_865,
            )
            val normalColor = ContextCompat.getColor(
                rootView.context,
                com.torlanix.module.base.R.color.cms_color_black_865,
            )
            AppCompatTintUtil.setBackgroundTint(loginButton, pressedColor, normalColor)
            loginButton.isEnabled = false
        }
    }

    private fun observeStates() = with(viewModel) {
        // Loading state drives the ProgressManager singleton, and resetPasswordSuccess drives
        // onResetSuccess.
        isLoading.observe(viewLifecycleOwner, Observer(::onLoadingChanged))
        resetPasswordSuccess.observe(viewLifecycleOwner, Observer(::onResetSuccess))
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    private fun onResetSuccess(isSuccess: Boolean?) {
        // Null and false are ignored. On true, the credentials are stored before
        // finishResetPassword runs, so they are already set by then.
        if (isSuccess == true) {
            LoginMainManager.getInstance().setLoginAccount(presenter.loginAccount)
            LoginMainManager.getInstance().setLoginPassword(presenter.loginPassword)
            viewModel.finishResetPassword()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(com.torlanix.module.login.R.layout.login_force_reset_password_fragment, container, false)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // The custom input box gets pause and resume forwarded from the fragment.
        passwordInputBox.onPause()
    }

    override fun onResume() {
        super.onResume()
        passwordInputBox.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so the presenter and its helper exist before any view,
        // observer or click can use them.
        val loginInfoArgs = routeArgs.loginInfoArgs
        val ssoToken = routeArgs.token
        val mainMemberNo = routeArgs.mainMemberNo
        val resetPasswordMobileNumber = routeArgs.resetPasswordMobileNumber
        val loginRepository = ForceResetPasswordRepository(
            token = ssoToken,
            mainMemberNo = mainMemberNo,
            resetPasswordMobileNumber = resetPasswordMobileNumber,
            loginInfoArgs = loginInfoArgs,
        )
        presenter = ForceResetPasswordPresenter(this, loginRepository)
        val compositeDisposableHelper = presenter.compositeDisposableHelper
        // The helper gets the presenter's disposable helper rather than its own.
        val afterLoginHelper = AfterLoginHelper(
            context,
            loginInfoArgs,
            compositeDisposableHelper,
        )
        presenter.setAfterLoginHelper(afterLoginHelper)
    }

    override fun onDetach() {
        super.onDetach()
        presenter.onDetach()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Empty companion object.
     */
    companion object
}
