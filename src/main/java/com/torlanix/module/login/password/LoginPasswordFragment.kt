/*
 * Runs the password step of phone login. It shows the country code and phone number, keeps the
 * login button hidden until the password is long enough, and passes the login, forgot-password,
 * SMS-login and multi-factor actions to a presenter built in onCreate. The fragment hands itself
 * to that presenter as the LoginPasswordDelegate, so the overridden methods here are how results
 * come back as dialogs, loading state and navigation. Failed attempts are counted in inputTimes,
 * which is saved across recreation. Success arrives through the shared view model's login-success
 * LiveData, which triggers onLoginSuccess. Injection must come before the presenter is built, and
 * the presenter before the views, since initViews reads the presenter's phone data.
 */
package com.torlanix.module.login.password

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
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.model.login.LoginType
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.dagger.annotation.ShopIdAnnotation
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.Utils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.LoginPasswordFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.sidebar.helper.MemberHelper

import javax.inject.Inject

class LoginPasswordFragment : AbstractLoginFragment(), LoginPasswordDelegate {

    /**
     * Set by the injection in onAttach. It stays 0 until then, and both initPresenter and
     * navigateToNextStep read it.
     */
    @ShopIdAnnotation
    @Inject
    @JvmField
    var shopId: Int = 0

    /**
     * Assigned in initViews. onPause, onResume and the error dialogs all use it with !!, so they
     * rely on initViews having run first.
     */
    private var passwordInputLayout: CustomInputTextLayout? = null

    private var loginButton: Button? = null

    /**
     * Shown in place of loginButton while the password has fewer than 6 characters. Exactly one of
     * the two buttons is visible at a time.
     */
    private var disabledButton: Button? = null

    /**
     * Created in initPresenter during onCreate, so every callback after onCreate can use it.
     * onDestroy calls cleanUp on it.
     */
    private lateinit var mLoginPasswordPresenter: LoginPasswordPresenter

    /**
     * Number of failed login attempts. It is restored from the saved state in initPresenter and
     * reset to 0 in onDestroy.
     */
    private var inputTimes = 0

    /**
     * Initialized with the activity in onCreate and passed to LoginPasswordRepo, so the
     * presenter's repo uses this same client. It is released in onDestroy.
     */
    private val recaptchaClient = NyRecaptchaClient()

    /**
     * Scoped to the activity, so login success and the login type are shared with the hosting
     * activity. The factory only matters when the activity has no instance yet.
     */
    private val mainViewModel: LoginMainActivityViewModel by activityViewModels {
        LoginViewModelFactory(
            LoginMainActivityRepo(LoginPhoneShareprefs(requireContext().applicationContext)),
            PasswordSettingRepository()
        )
    }

    /**
     * Route arguments that supply the country code, name, id and phone number to
     * LoginPasswordRepo.
     */
    val args by routeArgs<LoginPasswordFragmentArgs>()

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach so that shopId is already set when onCreate
        // builds the presenter.
        ComponentProvider.getComponent().inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initPresenter(savedInstanceState)
        // Runs after initPresenter, which has already handed this client to the repo.
        recaptchaClient.initialize(requireFragmentActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Bound to viewLifecycleOwner so the observer goes away with the view. A null or false
        // value is ignored.
        mainViewModel.getLoginSuccess().observe(viewLifecycleOwner, Observer { success ->
            if (success == true) {
                onLoginSuccess()
            }
        })
        return inflater.inflate(R.layout.login_password_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate, so mLoginPasswordPresenter is ready for the phone-number text.
        initViews(requireView())
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPasswordPresenter.cleanUp()
        // Reset so that a reused instance starts counting from zero.
        inputTimes = 0
        recaptchaClient.release()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the custom input layout, which gets a matching onResume below.
        passwordInputLayout!!.onPause()
    }

    override fun onResume() {
        super.onResume()
        passwordInputLayout!!.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under INPUT_TIMES so that recreating the fragment, for example on rotation, keeps
        // the failure count.
        outState.putInt(INPUT_TIMES, inputTimes)
    }

    fun initViews(view: View) {
        val phoneNum = view.findViewById<View>(R.id.id_layout_phone).findViewById<TextView>(R.id.id_tv_phone_num)
        run {
            if (phoneNum != null) {
                // Fills the format string with the presenter's country code and phone number, in
                // that order.
                val phoneStr = String.format(
                    getString(R.string.login_phone_number_with_country_code_format),
                    mLoginPasswordPresenter.countryCode,
                    mLoginPasswordPresenter.getPhoneNumber()
                )
                phoneNum!!.text = phoneStr
            }
        }
        val forgotPassword: TextView = view.findViewById(R.id.id_tv_forget_passwd)
        val loginWithSms: TextView = view.findViewById(R.id.id_tv_login_with_sms)
        val passwordInputLayout = view.findViewById<CustomInputTextLayout>(R.id.id_et_passwd)
        passwordInputLayout.enablePasswordMode()
        passwordInputLayout.enableSingleLine()
        // An empty listener, so clearing the field triggers nothing beyond the layout's own
        // handling.
        passwordInputLayout.setOnClearListener { }
        passwordInputLayout.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // The login button only shows once the password has at least 6 characters
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // For example, typing the fifth character leaves the disabled button showing, and
                // the sixth swaps in the real login button. Deleting back to five hides it again.
                if (s.length < 6) {
                    disabledButton!!.visibility = View.VISIBLE
                    loginButton!!.visibility = View.GONE
                } else {
                    disabledButton!!.visibility = View.GONE
                    loginButton!!.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The local is stored in the field so the lifecycle and dialog methods can reach it.
        this.passwordInputLayout = passwordInputLayout

        loginButton = view.findViewById(R.id.id_btn_input_passwd)
        CmsColor.getInstance().setButtonColor(loginButton!!)
        forgotPassword.setOnClickListener {
            Utils.hideKeyboard(requireFragmentActivity(), this.passwordInputLayout)
            mLoginPasswordPresenter.forgetPassword()
        }
        // The SMS link is shown only when the login config enables OTP login. Confirming its
        // dialog first switches the shared login type to OTPLogin and then asks the presenter to
        // continue with SMS.
        if (mainViewModel.getLoginConfig().isOtpLoginEnabled()) {
            loginWithSms.visibility = View.VISIBLE
            loginWithSms.setOnClickListener {
                Utils.hideKeyboard(requireFragmentActivity(), this.passwordInputLayout)
                LoginDialogUtils.showLoginWithSmsDialog(
                    requireFragmentActivity(),
                    DialogInterface.OnClickListener { _, _ ->
                        mainViewModel.setLoginType(LoginType.OTPLogin)
                        mLoginPasswordPresenter.loginWithSms()
                    },
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
            }
        } else {
            loginWithSms.visibility = View.GONE
        }
        loginButton!!.setOnClickListener {
            Utils.hideKeyboard(requireFragmentActivity(), this.passwordInputLayout)
            // The password is read when the button is clicked, not cached from the text watcher.
            val password = this.passwordInputLayout!!.text
            // The referee code is read fresh from RefereeInfo on every login attempt.
            mLoginPasswordPresenter.login(password!!, RefereeInfo(requireContext()).getRefereeCode())
        }
        // Starts in the state for an empty field, which is the disabled button visible and login
        // hidden, before any text change fires.
        loginButton!!.visibility = View.GONE
        val disabledBtn = view.findViewById<Button>(R.id.id_btn_disable)
        disabledBtn.visibility = View.VISIBLE
        disabledBtn.setTextColor(Color.parseColor("#ffffff"))
        disabledButton = disabledBtn
    }

    fun initPresenter(savedInstanceState: Bundle?) {
        // On recreation the earlier failure count is restored. getInt returns 0 if the key is
        // absent.
        savedInstanceState?.let {
            inputTimes = it.getInt(INPUT_TIMES)
        }

        // AfterLoginHelper and the presenter share the fragment's mCompositeDisposableHelper, and
        // the fragment itself is passed as the delegate that receives the results.
        mLoginPasswordPresenter = LoginPasswordPresenterImpl(
            AfterLoginHelper(
                requireFragmentActivity(),
                shopId,
                mCompositeDisposableHelper
            ),
            this,
            LoginPasswordRepo(shopId, args.countryCode, args.countryName, args.countryId, args.phoneNumber, recaptchaClient),
            mCompositeDisposableHelper,
            LoginMainManager.getInstance()
        )
    }

    override fun showInputErrorDialog(message: String) {
        // The alert appears only after the field's error animation has finished, in
        // onAnimationEnd.
        passwordInputLayout!!.playErrorAnimation(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Show "Alert" dialog
                LoginDialogUtils.showAlertDialog(
                    requireFragmentActivity(),
                    "",
                    message,
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() },
                    null
                )
            }
        })
    }

    override fun showPasswordHintDialog() {
        // Same animate-then-alert sequence as showInputErrorDialog, but with the fixed
        // password-hint string.
        passwordInputLayout!!.playErrorAnimation(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Show "Alert" dialog
                LoginDialogUtils.showAlertDialog(
                    requireFragmentActivity(),
                    "",
                    requireFragmentActivity().getString(R.string.login_password_input_password_hint),
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() },
                    null
                )
            }
        })
    }

    override fun navigateToResetPassword(
        phoneServiceNumber: String,
        fromReset: Boolean,
        isSmsOutOfLimit: Boolean,
        loginChecksumVerifyType: String
    ) {
        // Opens the checksum step with the presenter's country and phone data plus the flags given
        // by the caller. The final argument is passed as an empty string.
        setupRoute(
            NyRouteDestinations.loginChecksumFragment(
                mLoginPasswordPresenter.countryCode,
                mLoginPasswordPresenter.getCountryName(),
                mLoginPasswordPresenter.getCountryId(),
                mLoginPasswordPresenter.getPhoneNumber(),
                loginChecksumVerifyType,
                fromReset,
                isSmsOutOfLimit,
                ""
            )
        ).navigate(activity)
    }

    override fun navigateToNextStep() {
        // The loading indicator is shown before navigating to the next step.
        showLoading()
        setupRoute(
            NyRouteDestinations.loginNextStepFragment(
                mLoginPasswordPresenter.countryCode,
                mLoginPasswordPresenter.getCountryId(),
                mLoginPasswordPresenter.getPhoneNumber(),
                shopId
            )
        ).navigate(activity)
    }

    override fun showErrorAlert(message: String) {
        LoginDialogUtils.showAlertDialog(
            requireFragmentActivity(),
            "",
            message,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null
        )
    }

    override fun onLoginError(message: String) {
        // The count is pre-incremented, so the first failure passes 1 and the third passes 3. The
        // presenter decides what each count means.
        mLoginPasswordPresenter.handleLoginError(++inputTimes, message)
    }

    override fun showErrorDialog(message: String) {
        val context = requireContext()
        // An empty message falls back to the shared "system busy" string.
        val content = message.takeIf { it.isNotEmpty() }
            ?: requireContext().getString(com.torlanix.R.string.alert_system_busy)

        LoginDialogUtils.showErrorDialog(
            context,
            content,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
    }

    override fun hideLoading() {
        loadingHelper.hide()
    }

    override fun showLoading() {
        loadingHelper.show()
    }

    override fun setMultiFactorAuthFields(multiAuthFiledList: List<MultiAuthFiledWrapper>) {
        // Whatever fields the user confirms in the popup go straight to the presenter for
        // verification.
        ResetPasswordMultiFactorAuthPopup.instance(multiAuthFiledList).apply {
            setOnConfirmListener {
                mLoginPasswordPresenter.verifyMultiFactorAuth(it)
            }
            show(this@LoginPasswordFragment.parentFragmentManager, "ResetPasswordMultiFactorAuthPopup")
        }
    }

    fun onLoginSuccess() {
        // The duration comes from loginTimer and is reported with the login-finished event.
        val loginDuration = loginTimer.getDuration()

        AnalyticsManager.getInstance().apply {
            trackLogin(
                getString(com.torlanix.module.base.R.string.fa_login_method_phone),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish), loginDuration
            )
        }
        AnalyticsManager.getInstance().trackCountryPhone(
            mLoginPasswordPresenter.countryCode,
            mLoginPasswordPresenter.getPhoneNumber()
        )

        // context?.run skips the Facebook user-data call when the fragment is detached. takeIf
        // turns empty strings into null before they are sent.
        context?.run {
            AnalyticsManager.getInstance().trackFacebookUserData(
                this,
                MemberHelper(this).getMemberCode().takeIf { it.isNotEmpty() },
                mLoginPasswordPresenter.getPhoneNumber().takeIf { it.isNotEmpty() },
                mLoginPasswordPresenter.countryCode.takeIf { it.isNotEmpty() }
            )
        }

        // The phone number and country code are stored in the login manager before completion is
        // signalled to the view model.
        getLoginMainManager().setPhoneNumber(mLoginPasswordPresenter.getPhoneNumber())
        getLoginMainManager().setCountryCode(mLoginPasswordPresenter.countryCode)

        mainViewModel.onLoginComplete()
    }

    override fun showOverLimitDialog() {
        LoginDialogUtils.showTitledConfirmDialog(
            requireFragmentActivity(),
            "",
            String.format(
                getString(R.string.login_password_over_limits),
                mLoginPasswordPresenter.countryCode,
                mLoginPasswordPresenter.getPhoneNumber()
            ),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // The positive button returns to the main login fragment through its route
                // resource.
                setupRoute(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment)).navigate(activity)
            }
        )
    }

    override fun showForgetPasswdDialog() {
        LoginDialogUtils.showConfirmDialog(
            requireFragmentActivity(),
            requireFragmentActivity().getString(R.string.login_password_forget_passwd_dialog_tip),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the presenter continues the forgot-password flow.
                mLoginPasswordPresenter.confirmForgetPassword()
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    companion object {

        /**
         * Bundle key for inputTimes. It is written in onSaveInstanceState and read in
         * initPresenter.
         */
        private const val INPUT_TIMES = "INPUT_TIMES"
    }
}
