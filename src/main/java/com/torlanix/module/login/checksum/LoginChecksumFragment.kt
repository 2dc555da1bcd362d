/*
 * Drives the screen where the user types a 4-digit phone verification code for login,
 * registration, phone binding or password setup. onCreate maps the route's verify type to a
 * LoginChecksumRepository and LoginChecksumPresenter, and initViews then reads the country code
 * and phone number back from that presenter, so the presenter must exist first. The presenter
 * reports back through the LoginChecksumView overrides to show progress, dialogs, retry countdowns
 * and navigation. Two CountDownHandler runnables time the "not received" tip and the resend wait,
 * and the smsLimitExceeded and dialLimitExceeded flags decide which resend buttons may be enabled
 * again. When the shared activity view model reports login completed, analytics run and the flow
 * either offers password setup or finishes login.
 */
package com.torlanix.module.login.checksum

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.market.MarketType
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.config.VerifyCodeSmsType
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.checksum.countdown.CountDownHandler
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.dagger.annotation.ShopIdAnnotation
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.modes.view.LoginChecksumVerifyMode
import com.torlanix.module.login.modes.view.LoginFBChecksumVerifyMode
import com.torlanix.module.login.modes.view.LoginThirdPartyChecksumVerifyMode
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.ui.LoginChecksumButton
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.PasswordSetupDialog
import com.torlanix.module.login.utils.Utils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.LoginChecksumFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.routeargs.argsgen.ShopCustomerServiceFragmentEntryObj
import com.torlanix.routeargs.argsgen.toWebActivity
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.views.OptionsCheckGroup
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * Implements LoginChecksumView so the presenter can drive every UI change; the fragment itself
 * only collects input and forwards it to the presenter.
 */
class LoginChecksumFragment : AbstractLoginFragment(), LoginChecksumView {

    /**
     * Injected in onAttach, before initPresenter reads it in onCreate to build the repository.
     */
    @Inject
    lateinit var versionName: String

    /**
     * Scoped to the hosting activity, so the login flow flags, register data and login-completed
     * signal are shared with the other login fragments; the factory is only used if the activity
     * has no instance yet.
     */
    private val mainViewModel: LoginMainActivityViewModel by activityViewModels {
        LoginViewModelFactory(
            LoginMainActivityRepo(LoginPhoneShareprefs(requireContext().applicationContext)),
            PasswordSettingRepository()
        )
    }
    /**
     * Created in onCreate by initPresenter; the view fields below stay unset until initViews runs
     * in onActivityCreated.
     */
    private lateinit var presenter: LoginChecksumPresenter
    private lateinit var etChecksum: CustomInputTextLayout
    private lateinit var btnNext: LoginChecksumButton
    private lateinit var btnDisable: Button
    private lateinit var progressBar: ProgressBar
    /**
     * The resend views are looked up only in bindViews, which runs when the user taps the "not
     * received" tip, so the resend and status-tip methods expect that tap to have happened.
     */
    private lateinit var resendSmsBtn: TextView
    private lateinit var resendDialBtn: TextView
    private lateinit var resendVerifyCodeArea: LinearLayout
    private lateinit var currentStatusTip: TextView
    /**
     * Stays null unless setupOptionsCheckGroup shows the group; the Next click then falls back to
     * the registration default for every notify flag.
     */
    private var optionsCheckGroup: OptionsCheckGroup? = null
    private var refereeInfo: RefereeInfo? = null
    /**
     * Started in onCreate and drives noReceiveTipUpdater; the 30000 retry counter starts only when
     * the presenter calls startRetryCountDown.
     */
    private var noReceiveCountDown = CountDownHandler(15000)
    private var retryCountDown = CountDownHandler(30000)
    /**
     * Initialized with the activity in onCreate, handed to the repository, and released in
     * onDestroy.
     */
    private val recaptchaClient = NyRecaptchaClient()

    /**
     * The shop ID of `LoginChecksumFragment`
     */
    @Inject
    @JvmField
    @ShopIdAnnotation
    var shopId: Int = 0

    /**
     * Route arguments; verifyType is converted with LoginChecksumVerifyType.from each time it is
     * compared.
     */
    private val args by routeArgs<LoginChecksumFragmentArgs>()

    /**
     * Get Device ID.
     */
    private val deviceId: String = IdManager.getDeviceId()

    private lateinit var openFlowLayout: LinearLayout

    /**
     * Disabled in initViews and enabled only when noReceiveCountDown finishes.
     */
    private lateinit var tvNoReceiveSms: TextView
    private lateinit var registerReminderMsg: TextView

    /**
     * True if the user has reached the dial resend limit.
     */
    private var dialLimitExceeded: Boolean = false

    /**
     * True if the user has reached the SMS resend limit.
     */
    private var smsLimitExceeded: Boolean = false

    /**
     * Evaluated once at construction; when true the dial button is hidden, the SMS limit alone
     * counts as exhausted, and the resend-limit dialog points to customer service.
     */
    private val isMyMarket: Boolean = MarketType.from(NyConfigV2.getMarket()) == MarketType.My

    private lateinit var rootView: View
    private lateinit var afterLoginHelper: AfterLoginHelper

    /**
     * Rebuilds the route meta with every field unchanged except the container id, so
     * navigateToNextStep can target a container given by the route arguments.
     */
    private fun withContainer(meta: RouteMeta, containerId: Int) =
        RouteMeta(meta.key, meta.type, meta.name, containerId, meta.args, meta.destInterceptors, meta.argsRequired, meta.parentTransInfo)

    /**
     * Get Phone Number Display.
     */
    private fun getPhoneNumberDisplay(): String {
        // Combines the presenter's country code and phone number through the localized format
        // string; used in the resend SMS and dialing dialog titles.
        return String.format(
            getString(R.string.login_phone_number_with_country_code_format),
            presenter.getCountryCode(),
            presenter.getPhoneNumber()
        )
    }

    private fun getViewModel() = mainViewModel

    @JvmName("routeArgs") private fun getArgs() = args

    /**
     * Injection runs before super.onAttach so versionName and shopId are set before onCreate;
     * SOFT_INPUT_ADJUST_RESIZE makes the window resize when the keyboard opens.
     */
    override fun onAttach(context: Context) {
        ComponentProvider.getLoginComponent()
            .inject(this)

        if (context is FragmentActivity) {
            setLoginActivity(context)
            getLoginActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        super.onAttach(context)
    }

    /**
     * Order matters: refereeInfo is read before the presenter is built, and the no-receive
     * countdown starts as soon as the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refereeInfo = RefereeInfo(requireContext()).getRefereeInfo()
        initPresenter()
        noReceiveCountDown.post(noReceiveTipUpdater)
        recaptchaClient.initialize(getLoginActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.login_checksum_fragment, container, false)
        // Bound to the view lifecycle; only a true value triggers trackLoginAnalytics, while false
        // or null is ignored.
        getViewModel().getLoginCompleted().observe(viewLifecycleOwner) { hasBindingCoupons ->
            if (hasBindingCoupons == true) {
                trackLoginAnalytics()
            }
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has stored rootView and after onCreate created the presenter,
        // both of which initViews relies on.
        initViews(rootView)
    }

    /**
     * Initial Presenter.
     */
    private fun initPresenter() {
        // Maps the requested verify type to the type the repository runs (real), the type it
        // reports as the source, and the SMS type raw value.
        val args = getArgs()
        val loginChecksumVerifyType = LoginChecksumVerifyType.from(args.verifyType)

        val checksumRawValue: String
        val sourceLoginChecksumVerifyType: LoginChecksumVerifyType
        // Example: BindPhone gives real = Register, source = Register and the MEMBER_PASSWORD
        // value, and marks the view model as binding; CellPhoneVerify gives real = Register but
        // keeps source = CellPhoneVerify with REGISTER_MEMBER.
        val realLoginChecksumVerifyType = when (loginChecksumVerifyType) {
            LoginChecksumVerifyType.CellPhoneVerify -> {
                sourceLoginChecksumVerifyType = LoginChecksumVerifyType.CellPhoneVerify
                checksumRawValue = VerifyCodeSmsType.REGISTER_MEMBER.value
                LoginChecksumVerifyType.Register
            }

            LoginChecksumVerifyType.BindPhone,
            LoginChecksumVerifyType.BindPhoneAndSetPassword -> {
                checksumRawValue = VerifyCodeSmsType.MEMBER_PASSWORD.value
                getViewModel().setBindPhone(true)
                sourceLoginChecksumVerifyType = LoginChecksumVerifyType.Register
                LoginChecksumVerifyType.Register
            }

            LoginChecksumVerifyType.ResetPassword,
            LoginChecksumVerifyType.ForceSetPassword -> {
                checksumRawValue = VerifyCodeSmsType.MEMBER_PASSWORD.value
                sourceLoginChecksumVerifyType = LoginChecksumVerifyType.ResetPassword
                LoginChecksumVerifyType.ResetPassword
            }

            // Same mapping as ResetPassword, but also flags the view model so later steps know the
            // flow came from the member zone.
            LoginChecksumVerifyType.SetPasswordFromMemberZone -> {
                getViewModel().setFromMemberZone(true)
                checksumRawValue = VerifyCodeSmsType.MEMBER_PASSWORD.value
                sourceLoginChecksumVerifyType = LoginChecksumVerifyType.ResetPassword
                LoginChecksumVerifyType.ResetPassword
            }

            LoginChecksumVerifyType.Register -> {
                checksumRawValue = VerifyCodeSmsType.REGISTER_MEMBER.value
                sourceLoginChecksumVerifyType = loginChecksumVerifyType
                loginChecksumVerifyType
            }

            LoginChecksumVerifyType.Login -> {
                checksumRawValue = VerifyCodeSmsType.LOGIN_MEMBER.value
                sourceLoginChecksumVerifyType = loginChecksumVerifyType
                loginChecksumVerifyType
            }

            else -> {
                // Any other type passes through unchanged with an empty SMS type value.
                checksumRawValue = ""
                sourceLoginChecksumVerifyType = loginChecksumVerifyType
                loginChecksumVerifyType
            }
        }

        // Missing area code, flow id and login-via values are passed as empty strings; the
        // password-setup and Facebook e-coupon flags are captured from the view model at this
        // moment.
        val repo = LoginChecksumRepository(
            shopId,
            versionName,
            args.areaCode ?: "",
            args.countryId,
            args.phoneNumber,
            args.flowId ?: "",
            getViewModel().getLoginFlowStatus().isPasswordSetupRequired(),
            getViewModel().isLoginFbEcouponBinded(),
            args.loginVia ?: "",
            realLoginChecksumVerifyType,
            sourceLoginChecksumVerifyType,
            checksumRawValue,
            recaptchaClient,
            MemberHelper(requireContext()),
        )

        // Shares the fragment's composite disposable helper, so its subscriptions are tied to this
        // fragment's disposal.
        this.afterLoginHelper = AfterLoginHelper(
            getLoginActivity(),
            repo.shopId,
            mCompositeDisposableHelper,
        )

        this.presenter = LoginChecksumPresenter(
            this,
            repo,
            this.afterLoginHelper,
            LoginMainManager.getInstance(),
            getViewModel().getLoginType(),
            deviceId,
        )
        // Copies the view model's cell-phone-verify flag into the presenter after construction.
        this.presenter.setCellPhoneVerify(getViewModel().isCellPhoneVerify())
    }

    /**
     * Initial Views.
     */
    private fun initViews(view: View) {

        // Used only when loadingHelper has no loading view; see showProgress and hideProgress.
        this.progressBar = view.findViewById(R.id.progressbar) as ProgressBar

        val curCountryCode = this.presenter.getCountryCode()
        val curRawPhoneNumber = this.presenter.getPhoneNumber()
        val curPhoneNum = String.format(
            this.getString(R.string.login_phone_number_with_country_code_format),
            curCountryCode,
            curRawPhoneNumber
        )

        val tvPhoneNumber = view.findViewById<View>(R.id.id_layout_phone)
            .findViewById<TextView>(R.id.id_tv_phone_num)

        tvPhoneNumber.text = curPhoneNum

        // 註冊提醒字樣
        bindRegisterReminder(view)

        this.tvNoReceiveSms = view.findViewById(R.id.id_tv_no_receive_sms)
        // Tapping the tip hides it for good and reveals the resend SMS and dial area through
        // bindViews.
        this.tvNoReceiveSms.setOnClickListener {
            Utils.hideKeyboard(this.getLoginActivity(), this.etChecksum)

            this.tvNoReceiveSms.visibility = View.GONE
            this.bindViews(view)
        }
        // Stays disabled until noReceiveTipUpdater finishes counting down.
        this.tvNoReceiveSms.isEnabled = false

        this.etChecksum = view.findViewById(R.id.id_et_checksum) as CustomInputTextLayout
        this.etChecksum.setNumberInputType()
        this.etChecksum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            // Exactly four characters shows the active Next button; any other length shows the
            // disabled one. Example: "123" keeps Next hidden, "1234" shows it, deleting back to
            // "123" hides it again.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.length != 4) {
                    btnDisable.visibility = View.VISIBLE
                    btnNext.visibility = View.GONE
                } else {
                    btnDisable.visibility = View.GONE
                    btnNext.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        this.btnDisable = view.findViewById(R.id.id_btn_disable)
        this.btnDisable.visibility = View.VISIBLE
        // The disabled button is visible from the start, because btnNext is hidden below until
        // four digits are entered.
        this.btnDisable.setTextColor(Color.parseColor("#ffffff"))

        this.btnNext = view.findViewById(R.id.id_btn_next)

        /*Config Disable Button & Next Button*/
        if (getViewModel().isCellPhoneVerify()) {
            this.btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getLoginActivity()))
            this.btnNext.text = requireContext().getString(R.string.login_checksum_verify_button)
            this.btnDisable.text = requireContext().getString(R.string.login_checksum_verify_button)
        } else if (getViewModel().isFacebookLogin()) {
            this.btnNext.setLoginChecksumMode(
                LoginFBChecksumVerifyMode(
                    getLoginActivity()
                )
            )
            if (MemberUtils.isNoMoreInfoRequired(RegisterMustFillInfoHolder.getRegistrationSettingMember())) {
                this.btnNext.text = getString(R.string.login_checksum_completed)
                this.btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                this.btnNext.text = getString(R.string.login_checksum_nextstep)
                this.btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        } else if (getViewModel().isLineLogin()) {
            this.btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getLoginActivity()))
            if (MemberUtils.isNoMoreInfoRequired(RegisterMustFillInfoHolder.getRegistrationSettingMember())) {
                this.btnNext.text = getString(R.string.login_checksum_completed)
                this.btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                this.btnNext.text = getString(R.string.login_checksum_nextstep)
                this.btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        } else if (getViewModel().isSmsVerifyFlow()) {
            this.btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(getLoginActivity()))
            this.btnDisable.text = getString(R.string.login_checksum_nextstep)
        } else if (getViewModel().isShopAccountLogin()) {
            this.btnNext.setLoginChecksumMode(LoginThirdPartyChecksumVerifyMode(getLoginActivity()))
            if (MemberUtils.isNoMoreInfoRequired(RegisterMustFillInfoHolder.getRegistrationSettingMember())) {
                this.btnNext.text = getString(R.string.login_checksum_completed)
                this.btnDisable.text = getString(R.string.login_checksum_completed)
            } else {
                this.btnNext.text = getString(R.string.login_checksum_nextstep)
                this.btnDisable.text = getString(R.string.login_checksum_nextstep)
            }
        } else if (getViewModel().isOtpFlow()) {
            // Example: a completed registration shows "completed"; a phone login shows "next step"
            // when isMemberProfileComplete is true and the register text otherwise; an OTP login
            // or relogin shows the login text.
            val buttonText = if (getViewModel().getLoginFlowStatus().isRegisterCompleted()) {
                getString(R.string.login_checksum_completed)
            } else if (getViewModel().isPhoneLogin()) {
                if (isMemberProfileComplete()) {
                    getString(R.string.login_checksum_nextstep)
                } else {
                    getString(R.string.otp_register)
                }
            } else if (getViewModel().isOtpLogin() || getViewModel().isOtpRelogin()) {
                getString(R.string.otp_login)
            } else {
                getString(R.string.login_checksum_nextstep)
            }

            this.btnNext.setLoginChecksumMode(LoginChecksumVerifyMode(this.getLoginActivity()))
            this.btnNext.text = buttonText
            this.btnDisable.text = buttonText
        }

        // Hidden until the text watcher sees four characters.
        this.btnNext.visibility = View.GONE
        this.btnNext.setOnClickListener {
            Utils.hideKeyboard(this.getLoginActivity(), this.etChecksum)
            // A null field text becomes an empty string before it reaches the presenter.
            val input = this.etChecksum.text ?: ""
            val defaultOptionStatus =
                MemberUtils.getDefaultOptionChecked(RegisterMustFillInfoHolder.getRegistrationSettingMember())
            // Null when no options group is shown, in which case each notify argument below uses
            // defaultOptionStatus.
            val optionStatus = this.optionsCheckGroup?.optionsStatus
            // The member-zone password flow only needs the code and referee info; every other flow
            // sends the open-flow flag, register data and notify choices to verify.
            if (LoginChecksumVerifyType.from(getArgs().verifyType) == LoginChecksumVerifyType.SetPasswordFromMemberZone) {
                presenter.verifyForSetPassword(input, this.refereeInfo)
            } else {
                this.presenter.verify(
                    getArgs().isOpenFlow,
                    input.toString(),
                    refereeInfo,
                    getViewModel().getRegisterData(),
                    optionStatus?.isEmailNotifyChecked() ?: defaultOptionStatus,
                    optionStatus?.isSmsNotifyChecked() ?: defaultOptionStatus,
                    optionStatus?.isSmsNotifyChecked() ?: defaultOptionStatus,
                    optionStatus?.isPushNotifyChecked() ?: defaultOptionStatus,
                )
            }
        }

        // The options group is considered only outside the open flow, for a new member, when no
        // more registration info is required and nobody is logged in; setupOptionsCheckGroup then
        // narrows it further by login type.
        if (!getArgs().isOpenFlow && !getArgs().isExistingMember) {
            if (MemberUtils.isNoMoreInfoRequired(RegisterMustFillInfoHolder.getRegistrationSettingMember()) &&
                !LoginStatusHelper.isLoggedIn()
            ) {
                this.setupOptionsCheckGroup(view)
            }
        }

        // The open-flow panel appears only for Facebook, shop-account and LINE logins.
        if (getArgs().isOpenFlow) {
            if (getViewModel().isFacebookLogin() || getViewModel().isShopAccountLogin() || getViewModel().isLineLogin()) {
                openFlowLayout = view.findViewById(R.id.layout_open_flow)
                openFlowLayout.visibility = View.VISIBLE
            }
        }

        // Phone-binding types show the verify-phone title, hide the register reminder bound
        // earlier in initViews, and replace the action bar title.
        val loginChecksumVerifyType = LoginChecksumVerifyType.from(getArgs().verifyType)
        if (loginChecksumVerifyType == LoginChecksumVerifyType.BindPhone ||
            loginChecksumVerifyType == LoginChecksumVerifyType.BindPhoneAndSetPassword) {
            (view.findViewById<View>(com.torlanix.module.login.R.id.verify_phone_title) as TextView).visibility = View.VISIBLE
            this.registerReminderMsg.visibility = View.GONE

            this.setActionBarTitle(requireContext().getString(R.string.login_checksum_topbar_title_input_verify_code))
        }
    }

    /**
     * Binds the resend area shown after the user reports not receiving the SMS.
     */
    private fun bindViews(view: View) {
        resendVerifyCodeArea = view.findViewById(R.id.resend_verify_code_area)
        resendSmsBtn = view.findViewById(R.id.resend_sms_btn)
        resendDialBtn = view.findViewById(R.id.resend_dial_btn)
        currentStatusTip = view.findViewById(R.id.current_status_tip)
        // The display string is computed once, when the resend area opens.
        val phoneNumber = getPhoneNumberDisplay()
        resendSmsBtn.setOnClickListener {
            showResendSmsDialog(phoneNumber)
        }
        resendDialBtn.setOnClickListener {
            presenter.resendDial()
        }
        // Both channels start enabled; enableResendDial hides the dial button instead in the MY
        // market.
        enableResendSmsBtn()
        enableResendDial()
        resendVerifyCodeArea.visibility = View.VISIBLE
    }

    /**
     * True when both resend channels are used up, or when SMS is used up in the MY market,
     * where dialing is not offered.
     */
    private fun isAnyLimitExceeded(): Boolean {
        // Example: in the MY market an exhausted SMS limit alone returns true; elsewhere SMS
        // exhausted with dial still available returns false.
        return (smsLimitExceeded && dialLimitExceeded) || (isMyMarket && smsLimitExceeded)
    }

    /**
     * Enable Resend Dial. The dial button is hidden in the MY market.
     */
    private fun enableResendDial() {
        // Returns early so the MY market never shows or enables the dial button.
        if (isMyMarket) {
            resendDialBtn.visibility = View.GONE
            return
        }
        CmsColor.getInstance().setThemeTextColor(resendDialBtn)
        resendDialBtn.isEnabled = true
    }

    /**
     * Disable Resend Dial.
     */
    private fun disableResendDial() {
        CmsColor.getInstance().setDisableTextColor(this.resendDialBtn)
        this.resendDialBtn.isEnabled = false
    }

    /**
     * Enable Resend BtnSMS.
     */
    private fun enableResendSmsBtn() {
        CmsColor.getInstance().setThemeTextColor(resendSmsBtn)
        resendSmsBtn.isEnabled = true
    }

    /**
     * Disable Resend BtnSMS.
     */
    private fun disableResendSms() {
        CmsColor.getInstance().setDisableTextColor(resendSmsBtn)
        resendSmsBtn.isEnabled = false
    }

    /**
     * Sets the "all used up" tip and color only when isAnyLimitExceeded holds, then re-enables
     * each channel whose limit is not reached; it never disables a channel, so callers disable the
     * exhausted one themselves.
     */
    override fun updateStatusTips() {
        if (isAnyLimitExceeded()) {
            currentStatusTip.text = getString(R.string.login_checksum_oversea_all_overtimes)
            currentStatusTip.setTextColor(
                ContextCompat.getColor(getLoginActivity(), com.torlanix.R.color.oversea_overtimes_hint_text)
            )
        }
        if (!dialLimitExceeded) {
            enableResendDial()
        }

        if (!smsLimitExceeded) {
            enableResendSmsBtn()
        }
    }

    /**
     * Both resend buttons stay disabled until retryTipUpdater finishes and re-enables the channels
     * still allowed.
     */
    override fun startRetryCountDown() {
        retryCountDown.post(retryTipUpdater)
        disableResendSms()
        disableResendDial()
    }

    /**
     * Stops the countdown and clears the tip without re-enabling any button.
     */
    override fun stopRetryCountDown() {
        retryCountDown.reset()
        retryCountDown.removeCallbacks(retryTipUpdater)
        currentStatusTip.text = ""
    }

    /**
     * The MY market gets the dialog that can route to customer service; elsewhere the dialog
     * offers a voice-call resend.
     */
    override fun onExceedResendLimit() {
        if (isMyMarket) {
            showOverseaResendLimitDialog()
        } else {
            showExceedSmsLimitDialog()
        }
    }

    /**
     * Stores the token in the shared view model for later login steps.
     */
    override fun onAccessTokenReceived(accessToken: String?) {
        getViewModel().setAccessToken(accessToken)
    }

    /**
     * Returns the first run of digits in the message. Example: "Your code is 1234, valid 5 min"
     * gives "1234"; a message with no digits gives null.
     */
    private fun extractDigits(msg: String): String? {
        val m = Pattern.compile("\\d+")
            .matcher(msg)

        return if (m.find()) m.group(0) else null
    }

    /**
     * Bind Register Reminder.
     */
    private fun bindRegisterReminder(v: View) {
        registerReminderMsg = v.findViewById<View>(R.id.tv_register_reminder_msg) as TextView
        // Opens the register reminder through the scheme router with the current context.
        registerReminderMsg.setOnClickListener {
            SchemeRouter.navigateToRegisterReminder(context)
        }
    }

    /**
     * True only when registration settings are enabled and at least one required or optional field
     * is configured.
     */
    private fun isMemberProfileComplete(): Boolean {
        val memberDetail = RegisterMustFillInfoHolder.getRegistrationSettingMember()
        return MemberUtils.isRegistrationSettingEnabled(memberDetail) &&
            (MemberUtils.hasRequiredField(memberDetail) || MemberUtils.hasOptionalField(memberDetail))
    }

    /**
     * Called when the login-completed signal is true. The first matching login type sends its
     * finish event (the OTP case sends a register-finish event with the register time), then the
     * user phone and info are set with empty values sent as null, the manager keeps phone, country
     * and area codes, and the flow ends with the password setup prompt or finishLogin.
     */
    fun trackLoginAnalytics() {
        val loginTime = getLoginTimeRecorder().getLoginTime()
        if (getViewModel().isFacebookLogin()) {
            AnalyticsManager.getInstance().sendLoginFinishEvent(
                getString(com.torlanix.module.base.R.string.fa_login_method_facebook),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                loginTime,
                deviceId
            )
        } else if (getViewModel().isLineLogin()) {
            AnalyticsManager.getInstance().sendLoginFinishEvent(
                getString(com.torlanix.module.base.R.string.fa_login_method_line),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                loginTime,
                deviceId
            )
        } else if (getViewModel().isShopAccountLogin()) {
            AnalyticsManager.getInstance().sendLoginFinishEvent(
                getString(com.torlanix.module.base.R.string.fa_login_method_shop_account),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                loginTime,
                deviceId
            )
        } else if (getViewModel().isPhoneLogin()) {
            AnalyticsManager.getInstance().sendLoginFinishEvent(
                getString(com.torlanix.module.base.R.string.fa_login_method_phone),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                loginTime,
                deviceId
            )
        } else if (getViewModel().isOtpLogin()) {
            val registerTime = getLoginTimeRecorder().getRegisterTime()
            AnalyticsManager.getInstance().sendRegisterFinishEvent(
                getString(com.torlanix.module.base.R.string.fa_login_method_phone),
                getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                registerTime
            )
        }
        AnalyticsManager.getInstance().setUserPhone(presenter.getCountryCode(), presenter.getPhoneNumber())
        val context = context
        if (context != null) {
            val memberCode = MemberHelper(context).getMemberCode()
            val phoneNumber = presenter.getPhoneNumber()
            val countryCode = presenter.getCountryCode()
            AnalyticsManager.getInstance().setUserInfo(
                context,
                if (memberCode.isEmpty()) null else memberCode,
                if (phoneNumber.isEmpty()) null else phoneNumber,
                if (countryCode.isEmpty()) null else countryCode
            )
        }
        getLoginMainManager().setPhoneNumber(presenter.getPhoneNumber())
        getLoginMainManager().setCountryCode(presenter.getCountryCode())
        getLoginMainManager().setAreaCode(presenter.getAreaCode())
        // Only phone logins that still need a password see the setup prompt; every other case
        // finishes login directly.
        if (getViewModel().isPhoneLogin() && getViewModel().getLoginFlowStatus().isPasswordSetupRequired()) {
            showPasswordSetupDialog()
        } else {
            getViewModel().finishLogin()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Accepts only this fragment's request code, a non-null intent and RESULT_OK (-1).
        if (requestCode == ENTER_CODE && data != null && resultCode == -1) {
            val msg = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
            if (msg != null) {
                // Setting the text fires the text watcher, so a four-digit code makes the Next
                // button appear.
                etChecksum.text = extractDigits(msg)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Opens the keyboard on the code field each time the screen returns to the foreground, and
        // onPause closes it.
        etChecksum.showKeyboard()
    }

    override fun onPause() {
        super.onPause()
        etChecksum.hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes both pending runnables so they cannot update views after destruction, then
        // disposes the presenter and releases the reCAPTCHA client.
        noReceiveCountDown.removeCallbacks(noReceiveTipUpdater)
        retryCountDown.removeCallbacks(retryTipUpdater)
        Utils.hideKeyboard(this.getLoginActivity(), this.etChecksum)
        presenter.dispose()
        recaptchaClient.release()
    }

    override fun navigateToLoginMain() {
        // Goes back to the main login screen in the default container.
        withDefaultContainer(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment))
            .navigate(this.activity)
    }

    override fun onVerifySuccess() {

        // Binding a phone and setting a password continues to the next step; other verifications
        // show a success toast when attached and then go back.
        if (LoginChecksumVerifyType.from(getArgs().verifyType) == LoginChecksumVerifyType.BindPhoneAndSetPassword) {
            navigateToNextStep()
        } else {
            val context = context
            if (context != null) {
                ContextUtils.showToast(
                    context,
                    requireContext().getString(R.string.login_checksum_verify_phone_success)
                )
            }

            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun navigateToNextStep() {
        val countryCode = this.presenter.getCountryCode()
        val countryId = this.presenter.getCountryId()
        val phoneNum = this.presenter.getPhoneNumber()

        // The last flag tells the next step whether the password setup part of binding is
        // required.
        val meta = NyRouteDestinations.loginChecksumNextStep(
            countryCode,
            countryId,
            phoneNum,
            getArgs().isExistingMember,
            getArgs().isOpenFlow,
            LoginChecksumVerifyType.from(getArgs().verifyType) == LoginChecksumVerifyType.BindPhoneAndSetPassword
        )

        // A containerId of -1 means no container was given, so the default container is used.
        if (getArgs().containerId == -1) {
            withDefaultContainer(meta)
                .navigate(this.getLoginActivity())
        } else {
            this.withContainer(meta, getArgs().containerId)
                .navigate(this.getLoginActivity())
        }
    }

    override fun showProgress() {
        // Prefers the shared loading view when it exists; otherwise toggles the layout's own
        // progress bar.
        if (loadingHelper.loadingView != null) {
            loadingHelper.show()
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        if (loadingHelper.loadingView != null) {
            loadingHelper.hide()
        } else {
            progressBar.visibility = View.GONE
        }
    }

    override fun showLoginErrorDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            getLoginActivity(),
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
                // Dismissing returns the user to the main login screen; showVerifyErrorDialog does
                // the same.
                withDefaultContainer(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment))
                    .navigate(activity)
            },
            null
        )
    }

    override fun showVerifyErrorDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            getLoginActivity(),
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
                withDefaultContainer(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment))
                    .navigate(activity)
            },
            null
        )
    }

    override fun showRetryLoginDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            getLoginActivity(),
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
                // Same result as the error dialogs, reached through navigateToLoginMain.
                navigateToLoginMain()
            },
            null
        )
    }

    override fun showErrorDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            getLoginActivity(),
            "",
            msg.ifEmpty { getString(com.torlanix.R.string.alert_system_busy) },
            { dialog, _ -> dialog.dismiss() },
            null
        )
    }

    override fun showDialingDialog() {
        // The title adds the formatted phone number; "received" only closes, while "not received"
        // opens a follow-up dialog.
        LoginDialogUtils.showTwoButtonDialog(
            getLoginActivity(),
            getString(R.string.login_checksum_dialing_dialog_title) + "\n" + getPhoneNumberDisplay(),
            getString(R.string.login_checksum_dialing_dialog_message),
            getString(R.string.login_checksum_dialing_dialog_received_code),
            { dialog, _ -> dialog.dismiss() },
            getString(R.string.login_checksum_dialing_dialog_not_received),
            { dialog, _ ->
                showDialNotReceivedDialog()
                dialog.dismiss()
            },
            null
        )
    }

    /**
     * Show Dial Not Received Dialog.
     */
    private fun showDialNotReceivedDialog() {
        // Passing an empty second label and a null listener leaves a single OK action.
        LoginDialogUtils.showTwoButtonDialog(
            this.getLoginActivity(),
            getString(R.string.login_checksum_dialing_dialog_not_received_call),
            getString(R.string.login_checksum_dial_not_received_message),
            getString(com.torlanix.R.string.ok),
            { dialog, _ -> dialog.dismiss() },
            "",
            null,
            null
        )
    }

    private fun showExceedSmsLimitDialog() {
        // Either button marks SMS as exhausted, refreshes the tip and disables the SMS button; the
        // first button also asks the presenter to resend by voice call.
        LoginDialogUtils.showTwoButtonDialog(
            getLoginActivity(),
            getString(R.string.login_checksum_exceed_sms_limit_dialog_title),
            getString(R.string.login_checksum_exceed_sms_limit_dialog_message),
            getString(R.string.login_checksum_exceed_sms_limit_dialog_dial_btn),
            { dialog, _ ->
                smsLimitExceeded = true
                updateStatusTips()
                disableResendSms()
                presenter.resendDial()
                dialog.dismiss()
            },
            getString(R.string.login_process_cancel),
            { dialog, _ ->
                smsLimitExceeded = true
                updateStatusTips()
                disableResendSms()
                dialog.dismiss()
            },
            null
        )
    }

    override fun showExceedDialLimitDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            getLoginActivity(),
            getString(R.string.login_checksum_exceed_dial_limit_dialog_title),
            getString(R.string.login_checksum_exceed_dial_limit_dialog_message),
            getString(R.string.login_checksum_oversea_overtimes_confirm),
            { dialog, _ ->
                dialLimitExceeded = true
                updateStatusTips()
                disableResendDial()
                dialog.dismiss()
            },
            "",
            null,
            null
        )
    }

    override fun showLoginSuccessDialog(message: String, loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        // As the coupon binding dialog below: login handling continues on any dismissal, from the button or from back.
        DialogUtils.showMessageDialog(requireContext(), message, {
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, deviceId)
        }, null)
    }

    override fun showCouponBindingSuccessDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        // Converts 280 dp to pixels for the dialog width, applied after the dialog is shown.
        val dialogWidth = UnitConverter.dpToPx(280f, resources.displayMetrics)
        val dialogContentView = LayoutInflater.from(context).inflate(R.layout.login_coupon_binding_success_dialog, null)
        val dialog = DialogUtils.createCustomViewDialog(requireContext(), dialogContentView)

        dialogContentView.findViewById<TextView>(R.id.login_coupon_binding_dialog_positive_btn)?.also {
            CmsColor.getInstance().setThemeButtonColor(it)
            it.setOnClickListener { dialog.dismiss() }
        }

        // handleLoginStatus runs on any dismissal, whether from the button or from back.
        dialog.setOnDismissListener {
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, deviceId)
        }

        dialog.show()
        dialog.window?.also {
            it.setBackgroundDrawableResource(com.torlanix.R.drawable.bg_round_dialog)
        }
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun showEcouponBindingEmptyDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        val message = requireContext().getString(R.string.login_checksum_ecoupon_binding_empty)
        // Login handling continues once the empty e-coupon message is acknowledged.
        DialogUtils.showMessageDialog(requireContext(), message) { _, _ ->
            afterLoginHelper.handleLoginStatus(loginStatus, refereeInfo, deviceId)
        }
    }

    private fun showPasswordSetupDialog() {
        // Choosing setup flags the view model and moves to the next step; the other choice
        // finishes login.
        PasswordSetupDialog.show(
            requireContext(),
            {
                getViewModel().setGoToSetPassword(true)
                navigateToNextStep()
            },
            {
                getViewModel().finishLogin()
            }
        )
    }

    /**
     * Show Oversea Resend Limit Dialog.
     */
    private fun showOverseaResendLimitDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            this.getLoginActivity(),
            this.getString(R.string.login_checksum_stop_resend_verify_code_for_oversea),
            this.getString(R.string.login_checksum_stop_resend_verify_code_for_oversea_message),
            this.getString(R.string.login_checksum_oversea_overtimes_confirm),
            { dialog, _ ->
                smsLimitExceeded = true
                updateStatusTips()
                disableResendSms()
                dialog.dismiss()
            },
            getString(R.string.login_checksum_resend_limit_to_customer_service),
            { dialog, _ ->
                smsLimitExceeded = true
                updateStatusTips()
                disableResendSms()
                NyRouteDestinations.toWebActivity(
                    WebActivityArgs(ShopCustomerServiceFragmentEntryObj.key),
                )
                    .navigate(getLoginActivity())
                dialog.dismiss()
            },
            null
        )
    }

    /**
     * Show Resend Sms Dialog.
     */
    private fun showResendSmsDialog(phoneNumber: String) {
        // Only the positive button asks the presenter to resend the SMS.
        LoginDialogUtils.showTwoButtonDialog(
            getLoginActivity(),
            getString(R.string.login_checksum_resend_dialog_title) + "\n" +
                    phoneNumber,
            getString(R.string.login_checksum_resend_dialog_message),
            getString(R.string.login_checksum_resend_dialog_positive_btn_text),
            { dialog, which ->
                presenter.resendSms()
                dialog.dismiss()
            },
            getString(R.string.login_process_cancel),
            { dialog, which -> dialog.dismiss() },
            null
        )
    }

    /*
     * waiting number to update view
     */
    private val noReceiveTipUpdater: Runnable = object : Runnable {
        // Each run shows the remaining seconds; while unfinished it re-posts itself with a 1000
        // delay and ticks, so the text shown lags the tick by one run. On finish it shows the
        // plain tip, enables it and resets the counter.
        override fun run() {
            tvNoReceiveSms.text = String.format(
                getString(R.string.login_checksum_no_receive_tip_with_retry_time),
                noReceiveCountDown.getRemainingSeconds().toString()
            )
            if (!noReceiveCountDown.isFinished()) {
                noReceiveCountDown.postDelayed(this, 1000L)
                noReceiveCountDown.tick()
            } else {
                tvNoReceiveSms.text = getString(R.string.login_checksum_no_receive_tip)
                tvNoReceiveSms.isEnabled = true
                noReceiveCountDown.reset()
                noReceiveCountDown.removeCallbacks(this)
            }
        }
    }

    /*
     * waiting number to update view
     */
    private val retryTipUpdater: Runnable = object : Runnable {
        // Same scheme as noReceiveTipUpdater; on finish each channel whose limit is not reached is
        // re-enabled and the tip is cleared.
        override fun run() {
            currentStatusTip.text =
                String.format(getString(R.string.login_checksum_retry_time), retryCountDown.getRemainingSeconds().toString())

            if (!retryCountDown.isFinished()) {
                retryCountDown.postDelayed(this, 1000L)
                retryCountDown.tick()
            } else {
                if (!dialLimitExceeded) {
                    enableResendDial()
                }
                if (!smsLimitExceeded) {
                    enableResendSmsBtn()
                }

                retryCountDown.reset()
                retryCountDown.removeCallbacks(this)
                currentStatusTip.text = ""
            }
        }
    }

    override fun showAnimatedErrorDialog(msg: String) {
        // The error dialog opens only after the shake animation ends; an empty message becomes the
        // system busy text.
        etChecksum.shake(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                LoginDialogUtils.showOneButtonDialog(
                    getLoginActivity(),
                    "",
                    msg.ifEmpty { getString(com.torlanix.R.string.alert_system_busy) },
                    { dialog, which -> dialog.dismiss() },
                    null
                )
            }
        })
    }

    /**
     * The toast is shown only while the fragment is attached to a context.
     */
    override fun onVerifyCodeSentSuccess() {
        val context = context
        if (context != null) {
            ContextUtils.showToast(
                context,
                requireContext().getString(com.torlanix.R.string.forget_member_card_verify_code_sent)
            )
        }
    }

    private fun setupOptionsCheckGroup(view: View) {
        // Only Facebook, shop-account and phone logins show the notify options.
        if (getViewModel().isFacebookLogin() || getViewModel().isShopAccountLogin() || getViewModel().isPhoneLogin()) {
            val defaultOptionStatus =
                MemberUtils.getDefaultOptionChecked(RegisterMustFillInfoHolder.getRegistrationSettingMember())
            val group = view.findViewById<View>(R.id.options_check_group) as OptionsCheckGroup
            group.visibility = View.VISIBLE
            val mode = OptionsCheckGroup.Mode.Notify
            var isClose = false
            // For Facebook, an enabled opt-in split setting sets isClose to true; a missing
            // setting counts as false.
            if (getViewModel().isFacebookLogin()) {
                val isOptIn = RegisterMustFillInfoHolder.getRegistrationSettingMember()?.registrationSettingEntity
                    ?.isEnableOptInSplit ?: false
                if (isOptIn) {
                    isClose = true
                }
            }
            group.setMode(mode, isClose)
            // Pre-checks the options with the same registration default used when no group is
            // shown.
            group.setDefaultChecked(defaultOptionStatus)
            optionsCheckGroup = group
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val ENTER_CODE = 0x0002
    }

}
