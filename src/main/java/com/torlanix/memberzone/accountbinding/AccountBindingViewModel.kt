/*
 * Holds one LiveData per flow of the binding screen; each is written by a use case and observed by
 * the fragment. Every public action goes through run, which raises loadingState and launches its
 * use case in viewModelScope. The work therefore stops when the view model is cleared.
 */
package com.torlanix.memberzone.accountbinding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlanix.data.model.memberzone.BindingLineMemberResult
import com.torlanix.data.model.memberzone.FbSocialBindingResult
import com.torlanix.memberzone.accountbinding.model.AccountBindingStatusWrapper
import com.torlanix.memberzone.accountbinding.model.LineOfficialAccountStatusWrapper
import kotlinx.coroutines.launch

/** The account binding screen's state; each action runs one use case (the extensions in this package). */
class AccountBindingViewModel(internal val repo: AccountBindingRepo = AccountBindingRepo()) : ViewModel() {
    /**
     * What the list shows: after a load, the two status lists and the LINE official-account
     * status, or else ApiError.
     */
    sealed class UiState {
        data class Success(
            val results: List<AccountBindingStatusWrapper>,
            val paymentResults: List<AccountBindingStatusWrapper>,
            val lineOfficialAccountStatus: LineOfficialAccountStatusWrapper,
        ) : UiState()

        object ApiError : UiState()
    }

    /**
     * GoToLineBinding carries the channel id for LINE's sign-in page; ShowBindLineResult carries
     * the outcome of sending the code.
     */
    sealed class LineBindingState {
        data class GoToLineBinding(val channelId: String) : LineBindingState()
        data class ShowBindLineResult(val result: BindingLineMemberResult) : LineBindingState()
    }

    sealed class FbBindingState {
        data class ShowBindFbResult(val result: FbSocialBindingResult, val message: String) : FbBindingState()
    }

    /**
     * Carries the policy when the member may bind, and the error code and message when not.
     */
    sealed class BindingValidCheckState {
        data class ShowBindingValidResult(
            val isValid: Boolean,
            val hamiPolicyData: HamiPolicyData? = null,
            val hamiErrorCode: String? = null,
            val hamiErrorMessage: String? = null,
        ) : BindingValidCheckState()
    }

    sealed class UnBindHamiPointState {
        data class UnBindHamiPointResult(val isSuccess: Boolean, val returnCode: String?, val returnMsg: String?) : UnBindHamiPointState()
    }

    /**
     * Empty until the first load; the fragment treats null as nothing to show.
     */
    val uiState = MutableLiveData<UiState>()
    val loadingState = MutableLiveData(false)
    val lineBindingState = MutableLiveData<LineBindingState>()
    val fbBindingState = MutableLiveData<FbBindingState>()
    val bindingValidState = MutableLiveData<BindingValidCheckState>()
    val unBindHamiPointState = MutableLiveData<UnBindHamiPointState>()

    /**
     * Sets loadingState with value, not postValue, so run must be called on the main thread, as
     * the fragment's click and result handlers are.
     */
    private fun run(block: suspend AccountBindingViewModel.() -> Unit) {
        loadingState.value = true
        viewModelScope.launch { block() }
    }

    fun fetchStatus() = run { getAccountBindingStatus(true) }
    fun startLineBinding() = run { getLineChannelId(true) }
    fun bindLine(code: String) = run { bindLineMember(true, code) }
    fun bindFacebook(accessToken: String) = run { fbSocialBinding(true, accessToken) }
    fun checkHami() = run { checkBindingHamiValid(true) }
    fun unbindHami() = run { unbindHamiPoint(true) }
}
