package com.torlanix.module.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.login.LoginType
import com.torlanix.memberzone.PasswordSettingRepository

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
}
