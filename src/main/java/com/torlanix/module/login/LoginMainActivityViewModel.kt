package com.torlanix.module.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.login.LoginType
import com.torlanix.memberzone.PasswordSettingRepository
import kotlinx.coroutines.launch

/** The login screen's shared state: the login type, login success (the session is set) and completion (the screen may close). */
class LoginMainActivityViewModel(
    private val repo: LoginMainActivityRepo,
    private val passwordSettingRepository: PasswordSettingRepository,
) : ViewModel() {
    private val loginSuccess = MutableLiveData<Boolean>()
    private val loginComplete = MutableLiveData<Boolean>()

    fun getLoginSuccess(): LiveData<Boolean> = loginSuccess

    fun setLoginSuccess() {
        loginSuccess.value = true
    }

    fun getLoginComplete(): LiveData<Boolean> = loginComplete

    fun onLoginComplete() {
        loginComplete.value = true
    }

    fun getLoginConfig(): NyConfigV2.LoginConfig = NyConfigV2.getLoginConfig()

    fun setLoginType(type: LoginType) = repo.setLoginType(type)

    // The flow the SMS-code step runs in (LoginChecksumFragment).
    private val loginCompleted = MutableLiveData<Boolean>()
    private var bindPhone = false
    private var fromMemberZone = false
    private var goToSetPassword = false
    private var cellPhoneVerify = false
    private var accessToken: String? = null

    /** The login flow's state: a password to set after an OTP login ([OTPSetting]), a registration done. */
    inner class LoginFlowStatus {
        fun isPasswordSetupRequired(): Boolean = repo.otpSetting.isEnableOTPPasswordSetup
        fun isRegisterCompleted(): Boolean = newMember
    }

    fun getLoginFlowStatus() = LoginFlowStatus()

    fun getLoginType(): LoginType = repo.loginType
    fun isPhoneLogin() = repo.loginType == LoginType.Torlanix
    fun isFacebookLogin() = repo.loginType == LoginType.Facebook
    fun isLineLogin() = repo.loginType == LoginType.Line
    fun isShopAccountLogin() = repo.loginType == LoginType.ThirdParty
    fun isOtpLogin() = repo.loginType == LoginType.OTPLogin
    fun isOtpRelogin() = false
    fun isOtpFlow() = isOtpLogin() || repo.loginType == LoginType.OTPRegister
    fun isSmsVerifyFlow() = false
    fun isLoginFbEcouponBinded() = false
    fun isCellPhoneVerify() = cellPhoneVerify

    /** The member details a registration collected before the phone was verified (none in this flow). */
    fun getRegisterData(): Map<String, String>? = null

    fun setBindPhone(value: Boolean) { bindPhone = value }
    fun setFromMemberZone(value: Boolean) { fromMemberZone = value }
    fun setGoToSetPassword(value: Boolean) { goToSetPassword = value }
    fun setAccessToken(token: String?) { accessToken = token }

    /** The login is done (the session is set): the current step records it, then calls [finishLogin]. */
    fun getLoginCompleted(): LiveData<Boolean> = loginCompleted

    fun notifyLoginCompleted() {
        loginCompleted.value = true
    }

    fun finishLogin() = onLoginComplete()

    // The third-party login (IndependentThirdPartyLoginWebFragment): a new member or not; its completion event is sent once.
    private var newMember = false
    private var analyticsSent = false
    fun setNewMember(isNew: Boolean) { newMember = isNew }
    fun isAnalyticsSent() = analyticsSent

    /** The completion was recorded (its event sent): the login ends. */
    fun onLoginCompleted() {
        analyticsSent = true
        finishLogin()
    }

    // The password step (LoginRegisterFragment): the shop's password rules, loading, and a password set still pending.
    val loadingState = MutableLiveData<Boolean>()
    val loginSuccessState: LiveData<Boolean> get() = loginSuccess
    val passwordSettingState = MutableLiveData<Boolean>()
    val passwordRegexNumbers = MutableLiveData<com.torlanix.data.model.login.RegexNumbers?>()
    val passwordRules = MutableLiveData<List<String>?>()
    private var pendingPasswordSetting = false
    /** A forced password reset (the member must set a new password before the login finishes). */
    var isPasswordResetFlow = false
    /** The SMS-code registration (OTPRegister) and the OTP flows, as the password step sends them. */
    val presetAdId: Boolean get() = repo.loginType == LoginType.OTPRegister
    val loginSource: Boolean get() = isOtpFlow()
    val verificationCode: com.torlanix.module.login.models.OTPSetting get() = repo.otpSetting
    fun isPendingPasswordSetting() = pendingPasswordSetting
    fun setPendingPasswordSetting(pending: Boolean) { pendingPasswordSetting = pending }
    fun handlePasswordSettingDone() { passwordSettingState.value = false }
    fun finishPasswordSetting() { passwordSettingState.value = true }

    // The forced password reset (ForceResetPasswordFragment): its loading, the new password set (the session is open), the login's end.
    val isLoading = MutableLiveData<Boolean>()
    val resetPasswordSuccess = MutableLiveData<Boolean?>()
    fun fetchPasswordRegexNumbers(shopId: Int) = loadPasswordSetting(shopId)
    fun finishResetPassword() = finishLogin()

    /** Fetches the shop's password rules; on a failure they stay unknown (the password step uses 1 to 128 characters). */
    fun loadPasswordSetting(shopId: Int) {
        viewModelScope.launch {
            val setting = runCatching { passwordSettingRepository.getPasswordSetting(shopId) }.getOrNull() ?: return@launch
            passwordRegexNumbers.value = com.torlanix.data.model.login.RegexNumbers(setting.MinLength, setting.MaxLength, setting.Patterns.orEmpty())
            passwordRules.value = setting.Rules
        }
    }
}
