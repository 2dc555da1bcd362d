/*
 * Fetches the member's wallet state from the shop server and publishes the outcome through
 * LiveData. The factory builds the view model from the launch params, the dependencies (shop id
 * from NyConfigV2, token from the cookie store) and the URL history repo. prepareSession must run
 * before loadUserState, because loadUserState reports LoginVerificationRequired while accessToken
 * is null or empty. A successful load sets userId from MemberStorage, then emits LoggedIn on
 * loginState and the returned RouteState on routeState; any other answer ends in
 * LoginVerificationRequired or SystemError on loginState.
 */
package com.garravio.sdk.wallet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garravio.sdk.core.database.repo.PaymentUrlHistoryRepo
import com.google.gson.annotations.SerializedName
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.Query

/** What the wallet needs from the app: the shop and the member's session. */
class WalletDependencies(val shopId: Int, val sessionToken: () -> String?)

/**
 * The token lambda is read each time prepareSession runs, so a later sign-in is seen.
 */
internal fun walletDependencies() = WalletDependencies(NyConfigV2.getShopId()) { TorlaNixCookieStore.getAuth() }

/**
 * Server envelope that Gson fills by the SerializedName keys.
 */
private class WalletResponse(
    @SerializedName("ReturnCode") val returnCode: String?,
    @SerializedName("Message") val message: String?,
    @SerializedName("Data") val data: RouteState?,
)

private interface WalletApi {
    @GET("webapi/Wallet/UserState")
    suspend fun userState(@Query("shopId") shopId: Int): WalletResponse
}

/**
 * Loads the member's wallet state from the shop server and routes by it. Without a session the
 * member must sign in again (LoginVerificationRequired).
 */
class WalletViewModel(
    val params: WalletParams,
    private val dependencies: WalletDependencies,
    val paymentUrlHistoryRepo: PaymentUrlHistoryRepo,
) : ViewModel() {
    var accessToken: String? = null
    private var userId: String? = null

    val walletConfig = MutableLiveData<WalletConfig?>()
    val routeState = MutableLiveData<RouteState?>()
    val loginState = MutableLiveData<WalletEvent<LoginStatus2, WalletErrorCause?>>()
    val errorEvent = MutableLiveData<WalletEvent<WalletErrorCode, WalletErrorCause?>?>()
    val finishEvent = MutableLiveData<WalletErrorCode?>()
    val isLoading = MutableLiveData<Boolean?>()
    val screenBrightness: LiveData<Float?> = MutableLiveData()
    val statusBarStyle: LiveData<StatusBarStyle?> = MutableLiveData()

    fun initialize() {
        walletConfig.value = WalletConfig()
    }

    fun setUserIdentifier(id: String) {
        userId = id
    }

    fun currentAccessIdentifier(): String? = accessToken
    fun currentUserIdentifier(): String? = userId

    /** The session is the member's shop session. */
    fun prepareSession() {
        accessToken = dependencies.sessionToken()
    }

    fun loadUserState() {
        // With a null or empty token no request is made and isLoading is left untouched.
        if (accessToken.isNullOrEmpty()) {
            loginState.value = WalletEvent(LoginStatus2.LoginVerificationRequired, null)
            return
        }
        isLoading.value = true
        viewModelScope.launch {
            // runCatching turns a network or parse failure into a failed Result instead of
            // throwing out of the coroutine.
            val answer = runCatching { NyRetrofit.retrofit.create(WalletApi::class.java).userState(dependencies.shopId) }
            // Cleared before branching, so every outcome ends the loading state.
            isLoading.value = false
            val state = answer.getOrNull()
            when {
                // Only API0001 with data counts as success; API0001 without data falls through to
                // SystemError.
                state?.returnCode == "API0001" && state.data != null -> {
                    userId = MemberStorage.getMemberId()
                    loginState.value = WalletEvent(LoginStatus2.LoggedIn, null)
                    routeState.value = state.data
                }
                // API0003 asks for sign-in verification again; any other answer, including a
                // thrown failure where state is null, becomes SystemError with the return code and
                // the server or exception message.
                state?.returnCode == "API0003" -> loginState.value = WalletEvent(LoginStatus2.LoginVerificationRequired, null)
                else -> loginState.value = WalletEvent(LoginStatus2.SystemError, WalletErrorCause(state?.returnCode, state?.message ?: answer.exceptionOrNull()?.message))
            }
        }
    }
}

class WalletViewModelFactory(
    private val params: WalletParams,
    private val dependencies: WalletDependencies,
    private val repo: PaymentUrlHistoryRepo,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = WalletViewModel(params, dependencies, repo) as T
}
