/*
 * Screen where a phone-number user sets a password, either for a new registration or for an
 * existing member (`!args.isRegistration`). `onAttach` injects `shopId` and `mVersionName`, and
 * `onCreate` builds the presenter with this fragment as its `LoginRegisterDelegate`.
 * `onViewCreated` binds the views, observes the activity-scoped view model and hands the flow
 * flags to the presenter. The finish button sends the password and opt-in choices to
 * `registerAccount`, and results come back through the delegate overrides below. Login-success and
 * password-setting state in the shared view model drive analytics and `saveLoginInfo`, which
 * stores the phone and country code and reports login completion.
 */
package com.torlanix.module.login.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.base.views.dialog.showAlertDialog
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.data.model.login.RegexNumbers
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.dagger.annotation.ShopIdAnnotation
import com.torlanix.module.login.delegate.LoginRegisterDelegate
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.presenter.LoginRegisterPresenter
import com.torlanix.module.login.presenter.impl.LoginRegisterPresenterImpl
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.Utils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.LoginRegisterFragmentArgs
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.views.OptionsCheckGroup
import javax.inject.Inject
import kotlin.jvm.JvmField

class LoginRegisterFragment : AbstractLoginFragment(), LoginRegisterDelegate {

    /**
     * Stays 0 until `onAttach` injects it, and is read afterwards by `initPresenter` and
     * `loadPasswordSetting` in `onCreate`.
     */
    @ShopIdAnnotation
    @Inject
    @JvmField
    var shopId: Int = 0

    @Inject
    lateinit var mVersionName: String

    /**
     * Scoped to the activity, so sibling login fragments share one instance and its cached
     * password settings. The factory only matters when the activity has no instance yet.
     */
    private val viewModel by activityViewModels<LoginMainActivityViewModel> {
        LoginViewModelFactory(
            LoginMainActivityRepo(
                LoginPhoneShareprefs(
                    requireContext().applicationContext
                )
            ),
            PasswordSettingRepository(),
        )
    }
    /**
     * Assigned in `observeRules`, so touching it before `onViewCreated` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var passwordRulesDescription: TextView
    private lateinit var passwordLengthRule: TextView

    private lateinit var mBtnFinishRegister: Button
    private lateinit var mBtnDisable: Button
    private lateinit var mEtInputPassword: CustomInputTextLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var mLoginRegisterPresenter: LoginRegisterPresenter
    private lateinit var openFlowDescription: TextView

    /**
     * Null until `setLoginButtonEnabled` runs, in which case `onFinishClick` falls back to default
     * opt-in values.
     */
    private var optionsCheckGroup: OptionsCheckGroup? = null

    /**
     * Generated once per fragment instance and sent with the sign-up analytics event.
     */
    private val managerId: String = IdManager.generateId()

    val args: LoginRegisterFragmentArgs by routeArgs()

    /**
     * Observers are bound to `viewLifecycleOwner`, so this must run after the view exists; they
     * are dropped when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel.loadingState.observe(
            viewLifecycleOwner,
        ) { isLoading ->
            onLoadingChanged(isLoading)
        }

        viewModel.loginSuccessState.observe(
            viewLifecycleOwner,
        ) { status ->
            onPasswordStatusChanged(status)
        }

        viewModel.passwordSettingState.observe(
            viewLifecycleOwner,
        ) { isPasswordReset ->
            onPasswordResetChanged(isPasswordReset)
        }
    }

    private fun observeRules(view: View) {
        // Views are looked up before observing because `LiveData` delivers an existing value
        // immediately when observed.
        passwordLengthRule = view.findViewById(com.torlanix.R.id.passwd_length_rule)
        viewModel.passwordRegexNumbers.observe(
            viewLifecycleOwner,
        ) { rules ->
            updatePasswordLengthRule(rules)
        }

        passwordRulesDescription = view.findViewById(com.torlanix.R.id.passwd_rules_description)
        viewModel.passwordRules.observe(
            viewLifecycleOwner,
        ) { rules ->
            updatePasswordRules(rules)
        }
    }

    /**
     * With `minNumber` 8 and `maxNumber` 20, the text becomes the bullet "・" followed by the
     * length string formatted with "8" and "20". A null value hides the line.
     */
    private fun updatePasswordLengthRule(rules: RegexNumbers?) {
        if (rules != null) {
            passwordLengthRule.text = buildString {
                append("\u30FB")
                append(getString(R.string.passwd_rules_length, rules.minNumber.toString(), rules.maxNumber.toString()))
            }
            passwordLengthRule.visibility = View.VISIBLE
        } else {
            passwordLengthRule.visibility = View.GONE
        }
    }

    /**
     * `["a", "b"]` becomes "・a\n・b". A null or empty list leaves the view's previous text and
     * visibility untouched.
     */
    private fun updatePasswordRules(rules: List<String>?) {
        if (!rules.isNullOrEmpty()) {
            passwordRulesDescription.text = rules.joinToString(prefix = "\u30FB", separator = "\n\u30FB")
            passwordRulesDescription.visibility = View.VISIBLE
        }
    }

    /**
     * Acts only while a password setting is pending; the flag is cleared first, so a repeated
     * `true` emission does not finish the setting twice.
     */
    private fun onPasswordResetChanged(isPasswordReset: Boolean) {
        if (isPasswordReset &&
            viewModel.isPendingPasswordSetting()
        ) {
            viewModel.setPendingPasswordSetting(false)
            viewModel.handlePasswordSettingDone()
            viewModel.notifyLoginCompleted()
        }
    }

    /**
     * In the reset flow the login event fires for any status, including null or false. Otherwise
     * the sign-up event fires only for `true` when no password setting is pending. Both paths end
     * in `saveLoginInfo`.
     */
    private fun onPasswordStatusChanged(status: Boolean?) {
        if (viewModel.isPasswordResetFlow) {
            trackLoginFinish()
        } else if (status == true && !viewModel.isPendingPasswordSetting()) {
            trackLoginFinishDefault()
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    private fun initPresenter() {
        mLoginRegisterPresenter = LoginRegisterPresenterImpl(
            requireLoginActivity(),
            shopId,
            mVersionName,
            this@LoginRegisterFragment,
            mCompositeDisposableHelper,
        )
    }

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.progressbar)

        observeRules(view)

        mBtnFinishRegister = view.findViewById(R.id.id_btn_finish)
        CmsColor.getInstance().setButtonStyle(mBtnFinishRegister)

        mEtInputPassword = view.findViewById(R.id.id_et_passwd)

        mEtInputPassword.enablePasswordMode()
        mEtInputPassword.enableSingleLine()

        mEtInputPassword.setOnActionListener {
        }

        // The watcher uses `mBtnDisable`, which is assigned further down, so it relies on no text
        // change happening before `initViews` returns.
        mEtInputPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Example: clearing the last character shows the disabled button and hides the
                // finish button; typing one character reverses this.
                if (s.isEmpty()) {
                    mBtnDisable.visibility = View.VISIBLE
                    mBtnFinishRegister.visibility = View.GONE
                } else {
                    mBtnDisable.visibility = View.GONE
                    mBtnFinishRegister.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Hidden at start to match the initially empty field, paired with `mBtnDisable` being made
        // visible below.
        mBtnFinishRegister.visibility = View.GONE
        mBtnFinishRegister.setOnClickListener {
            onFinishClick(it)
        }

        mBtnDisable = view.findViewById(R.id.id_btn_disable)
        mBtnDisable.visibility = View.VISIBLE
        mBtnDisable.setTextColor(Color.parseColor("#ffffff"))

        // `openFlowDescription` is only initialised in the open flow and is not read anywhere
        // else.
        if (args.isOpenFlow) {
            openFlowDescription = view.findViewById(R.id.open_flow_description)
            openFlowDescription.visibility = View.VISIBLE
        }
    }

    /**
     * Delegate callback that reveals and stores the opt-in group. Opt-in splitting counts as false
     * when any link of the registration-settings chain is null. `checkStatus` only controls the
     * top divider.
     */
    override fun setLoginButtonEnabled(checkStatus: Boolean) {
        optionsCheckGroup = requireView().findViewById<OptionsCheckGroup>(R.id.options_check_group).apply {
            visibility = View.VISIBLE

            val mode = OptionsCheckGroup.Mode.Notify
            val isEnableOptInSplit = RegisterMustFillInfoHolder.getRegistrationSettingMember()
                ?.registrationSettingEntity
                ?.isEnableOptInSplit == true
            setMode(mode, isEnableOptInSplit)
            setShowTopDivider(checkStatus)
        }
    }

    /**
     * Builds the registration request. `password!!` throws if the field's text is null. Without
     * the check group, notify opt-in uses the member default and email, SMS and phone go as null.
     * Password length bounds default to 1..128 when settings have not loaded.
     */
    private fun onFinishClick(view: View) {
        Utils.hideKeyboard(requireLoginActivity(), mEtInputPassword)

        val password = mEtInputPassword.text
        val optionsStatus = optionsCheckGroup?.optionsStatus
        mLoginRegisterPresenter.registerAccount(
            args.countryCode,
            args.countryId,
            args.phoneNumber,
            password!!,
            !args.isRegistration,
            optionsStatus?.isOptInNotify
                ?: MemberUtils.getDefaultOptionChecked(RegisterMustFillInfoHolder.getRegistrationSettingMember()),
            optionsStatus?.isOptInEmail,
            optionsStatus?.isOptInSms,
            optionsStatus?.isOptInPhone,
            args.isOpenFlow,
            args.isExternalFlow,
            viewModel.passwordRegexNumbers.value ?: RegexNumbers(1, 128),
            viewModel.presetAdId,
            viewModel.isPasswordResetFlow,
            viewModel.verificationCode,
        )
    }

    /**
     * Shows the success toast, persists the phone login info and pops the activity's back stack.
     */
    override fun hideKeyboard() {
        ContextUtils.showToast(
            requireLoginActivity(),
            requireLoginActivity().getString(R.string.login_setting_password_success),
        )
        saveLoginInfo()

        requireLoginActivity().supportFragmentManager.popBackStack()
    }

    /**
     * Unlike `hideKeyboard`, this leaves through the back-press dispatcher and does not save login
     * info here.
     */
    override fun onRegisterSuccess() {
        ContextUtils.showToast(
            requireLoginActivity(),
            requireLoginActivity().getString(R.string.login_setting_password_success),
        )
        requireLoginActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Completion is left to the view model; this only adds the success toast.
     */
    override fun onPasswordSet() {
        ContextUtils.showToast(
            requireLoginActivity(),
            requireLoginActivity().getString(R.string.login_setting_password_success),
        )
        viewModel.finishPasswordSetting()
    }

    /**
     * Uses an empty title. Confirming the dialog dismisses it and routes back to the login main
     * screen.
     */
    override fun showNetworkError(message: String) {
        LoginDialogUtils.showAlertDialog(
            requireLoginActivity(),
            "",
            message,
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                navigateToLoginMain()
            },
            null,
        )
    }

    /**
     * An empty message is replaced by the generic system-busy string, and the dialog only
     * dismisses.
     */
    override fun showSystemError(message: String) {
        LoginDialogUtils.showAlertDialog(
            requireLoginActivity(),
            "",
            message.ifEmpty {
                requireContext().getString(com.torlanix.R.string.alert_system_busy)
            },
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            },
            null,
        )
    }

    override fun showError(message: String) {
        // The dialog waits for the field's error animation to end, so the shake plays before the
        // message appears.
        mEtInputPassword.playErrorAnimation(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                LoginDialogUtils.showAlertDialog(
                    requireLoginActivity(),
                    "",
                    message,
                    { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    },
                    null,
                )
            }
        })
    }

    override fun showAlert(message: String) {
        LoginDialogUtils.showAlertDialog(
            requireLoginActivity(),
            "",
            message,
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                navigateToLoginMain()
            },
            null,
        )
    }

    /**
     * OK triggers a back press; the button index passed to `onBackPressedConfirm` is ignored.
     */
    override fun showWarning(message: String) {
        showAlertDialog(
            context = requireLoginActivity(),
            message = message,
            positiveButtonMethod = { dialog: DialogInterface, _: Int ->
                onBackPressedConfirm(dialog, 0)
            },
            positiveButton = requireLoginActivity().getString(com.torlanix.R.string.ok),
        )
    }

    private fun onBackPressedConfirm(dialog: DialogInterface, which: Int) {
        requireLoginActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Prefers the shared loading overlay when one is attached; otherwise it falls back to this
     * layout's own progress bar. `hideProgress` mirrors this.
     */
    override fun showProgress() {
        if (
            loadingHelper.loadingView != null
        ) {
            loadingHelper.show()
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        if (
            loadingHelper.loadingView != null
        ) {
            loadingHelper.hide()
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Only relabels both buttons, so whichever one is visible shows the next-step text.
     */
    override fun navigateToRegister() {
        mBtnDisable.setText(R.string.login_checksum_nextstep)
        mBtnFinishRegister.setText(R.string.login_checksum_nextstep)
    }

    fun navigateToLoginMain() {
        withDefaultContainer(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment))
            .navigate(requireActivity())
    }

    /**
     * Writes to `loginPreferences` before notifying, so listeners of login completion see the
     * stored phone and country code.
     */
    fun saveLoginInfo() {
        loginPreferences.setCellPhone(args.phoneNumber)
        loginPreferences.setCountryCode(args.countryCode)
        viewModel.notifyLoginCompleted()
    }

    fun trackLoginFinish() {
        // Elapsed time since the login timer started, reported with the login event.
        val loginTime = loginTimer.getDuration()
        AnalyticsManager.Companion.getInstance().sendLoginEvent(
            getString(com.torlanix.module.base.R.string.fa_login_method_phone),
            getString(com.torlanix.module.base.R.string.fa_login_status_finish),
            loginTime,
        )
        sendAnalyticsUserInfo()
        saveLoginInfo()
    }

    /**
     * Same as `trackLoginFinish`, but sends a sign-up event tagged with this fragment's
     * `managerId`.
     */
    fun trackLoginFinishDefault() {
        val loginTime = loginTimer.getDuration()
        AnalyticsManager.Companion.getInstance().sendSignUpEvent(
            getString(com.torlanix.module.base.R.string.fa_login_method_phone),
            getString(com.torlanix.module.base.R.string.fa_login_status_finish),
            loginTime,
            managerId,
        )
        sendAnalyticsUserInfo()
        saveLoginInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()

        // Skips the request when the shared view model already holds the rules, for example after
        // returning to this screen.
        if (viewModel.passwordRegexNumbers.value == null) {
            viewModel.loadPasswordSetting(shopId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.login_setting_password_fragment, container, false)

    override fun onAttach(context: Context) {
        // Injection runs before `super.onAttach`, so `shopId` and `mVersionName` are set before
        // `onCreate` builds the presenter.
        ComponentProvider.getComponent().inject(this)
        super.onAttach(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter created in `onCreate`, together with the disposables it was
        // given.
        mLoginRegisterPresenter.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Forwards pause and resume to the input view, which has its own lifecycle handling.
        mEtInputPassword.onPause()
    }

    override fun onResume() {
        super.onResume()
        mEtInputPassword.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeViewModel()
        // Runs after views and observers are set up, so any delegate callback the presenter makes
        // finds bound views.
        mLoginRegisterPresenter.navigateAfterRegister(!args.isRegistration, args.isOpenFlow, viewModel.loginSource)
    }

    /**
     * The phone is always set. User info is sent only while attached to a context, with empty
     * strings turned into null.
     */
    fun sendAnalyticsUserInfo() {
        AnalyticsManager.Companion.getInstance().setUserPhone(args.countryCode, args.phoneNumber)

        context?.let {
            AnalyticsManager.Companion.getInstance().setUserInfo(
                it,
                MemberHelper(it).getMemberCode().ifEmpty { null },
                args.phoneNumber.ifEmpty { null },
                args.countryCode.ifEmpty { null },
            )
        }
    }

    companion object
}
