/*
 * Creates ThirdPartyLoginFlowViewModel from the third-party login repository and the disposable
 * helper that holds its login subscriptions.
 */
package com.torlanix.module.login.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.login.models.IndependentThirdPartyLoginRepo

class ThirdPartyLoginViewModelFactory(
    private val repo: IndependentThirdPartyLoginRepo,
    private val compositeDisposableHelper: CompositeDisposableHelper,
) : ViewModelProvider.Factory {
    /**
     * Whatever modelClass asks for, a ThirdPartyLoginFlowViewModel is returned, cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ThirdPartyLoginFlowViewModel(repo, compositeDisposableHelper) as T
}
