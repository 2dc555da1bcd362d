/*
 * Supplies LoginMainActivityViewModel with its repository and password-setting repository,
 * whatever ViewModel class is requested.
 */
package com.torlanix.module.login.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel

class LoginViewModelFactory(
    private val repo: LoginMainActivityRepo,
    private val passwordSettingRepository: PasswordSettingRepository,
) : ViewModelProvider.Factory {
    /**
     * The result is always a LoginMainActivityViewModel, cast to the requested type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginMainActivityViewModel(repo, passwordSettingRepository) as T
}
