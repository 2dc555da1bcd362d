package com.torlanix.module.login.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.core.model.login.LoginType
import com.torlanix.data.model.login.LoginReturnCode
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.models.IndependentThirdPartyLoginRepo

/** What the after-login handling needs: the login's answer ([getResult]) and how it came about ([getSource]). */
class AfterLoginInfo(private val result: LoginReturnCode, private val source: LoginStatus) {
    fun getResult(): LoginReturnCode = result
    fun getSource(): LoginStatus = source
}

/** The third-party (OAuth) login: trades the sign-in's access token for the member's session. */
class ThirdPartyLoginFlowViewModel(
    private val repo: IndependentThirdPartyLoginRepo,
    private val compositeDisposableHelper: CompositeDisposableHelper,
) : ViewModel() {
    private val errorMessage = MutableLiveData<String?>()
    private val loginSucceeded = MutableLiveData<Boolean>()
    private val afterLoginInfo = MutableLiveData<AfterLoginInfo?>()
    private val isNewMember = MutableLiveData<Boolean?>()
    private val phoneVerifyToken = MutableLiveData<String?>()

    fun getErrorMessage(): LiveData<String?> = errorMessage
    fun getLoginSucceeded(): LiveData<Boolean> = loginSucceeded
    fun getAfterLoginInfo(): LiveData<AfterLoginInfo?> = afterLoginInfo
    fun getIsNewMember(): LiveData<Boolean?> = isNewMember

    /** A shop account (or LINE, Facebook account) with no member phone yet: its access token, which the phone's SMS-code check binds (LoginChecksumFragment). */
    fun getPhoneVerifyToken(): LiveData<String?> = phoneVerifyToken

    /**
     * Logs in with [accessToken]. On success the session is open: the member (an existing one, the
     * sign-in checked its account) and the after-login info are posted. A shop account with no phone
     * yet posts the token for the phone's check. A refused token posts the server's message; a refusal
     * or failure calls [onFailed].
     */
    fun loginWithAccessToken(accessToken: String, refereeId: String?, type: LoginType = LoginType.ThirdParty, onFailed: () -> Unit) {
        compositeDisposableHelper.add(repo.loginWithAccessToken(accessToken, refereeId, type).subscribeWith(object : NySubscriber<LoginReturnCode>() {
            override fun onNext(result: LoginReturnCode) {
                if (result.isSuccess()) {
                    isNewMember.value = false
                    loginSucceeded.value = true
                    afterLoginInfo.value = AfterLoginInfo(result, when (type) {
                        LoginType.Line -> LoginStatus.LineLogin
                        LoginType.Facebook -> LoginStatus.FacebookLogin
                        else -> LoginStatus.ThirdPartyLogin
                    })
                } else if (result.ReturnCode == PHONE_NOT_VERIFIED) {
                    isNewMember.value = true
                    phoneVerifyToken.value = accessToken
                } else {
                    errorMessage.value = result.Message
                    onFailed()
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                onFailed()
            }
        }))
    }

    companion object {
        /** The server's answer for a shop account that has no member phone yet. */
        const val PHONE_NOT_VERIFIED = "API3007"
    }
}
