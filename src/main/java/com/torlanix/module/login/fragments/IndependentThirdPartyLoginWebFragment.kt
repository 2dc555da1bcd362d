/*
 * Runs a third-party OAuth login, either inside this WebView or through a Custom Tab, and turns
 * the success redirect's access token into an app login. On start, startThirdPartyAuth either
 * loads the existing initial URL or fetches the auth URL from the repo, adds referral parameters
 * and loads it. The success redirect is caught by the web client's URL override or by
 * handleOAuthUrl, and both pass the token to the flow view model. Observers registered in
 * onCreateView react to its results: an error dialog restarts auth, success sends analytics and
 * runs after-login handling, and a phone token opens the phone step. customTabLaunched and
 * oauthHandled decide whether onResume closes the activity.
 */
package com.torlanix.module.login.fragments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.reloadview.ReloadActionProvider
import com.torlanix.base.menu.reloadview.ReloadClickedListener
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DeepLinkActionParser
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.config.data.Modules
import com.torlanix.core.model.login.LoginType
import com.torlanix.data.model.login.ThirdPartyAuthInfoRoot
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.base.R
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.manager.FAManager
import com.torlanix.module.login.manager.ToolbarManager
import com.torlanix.module.login.models.IndependentThirdPartyLoginRepo
import com.torlanix.module.login.operation.ThirdPartyAuthInfoOperation
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.ThirdPartyChromeCustomTabUtils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.module.login.viewmodels.ThirdPartyLoginFlowViewModel
import com.torlanix.module.login.viewmodels.ThirdPartyLoginViewModelFactory
import com.torlanix.web.WebViewWithControlsFragment
import java.util.Locale

@StabilityInferred(parameters = 0)
class IndependentThirdPartyLoginWebFragment : WebViewWithControlsFragment(), BackPressedHandler {
    /**
     * Set only by handleOAuthUrl and never cleared here, so after one Custom Tab callback
     * finishIfNotHandled no longer finishes the activity.
     */
    private var oauthHandled = false
    /**
     * This one instance backs both the flow view model's factory and the auth-info fetch in
     * startThirdPartyAuth.
     */
    private val repo: IndependentThirdPartyLoginRepo = IndependentThirdPartyLoginRepo()
    /**
     * Scoped to this fragment, and its factory gets the same disposable helper that onStop clears.
     */
    private val flowViewModelLazy: Lazy<ThirdPartyLoginFlowViewModel> = viewModels {
        ThirdPartyLoginViewModelFactory(repo, mCompositeDisposableHelper)
    }

    /**
     * Scoped to the activity, so every fragment that asks for it in the login activity gets the
     * same instance.
     */
    private val loginMainViewModelLazy: Lazy<LoginMainActivityViewModel> = activityViewModels {
        val context = requireContext().applicationContext
        LoginViewModelFactory(
            LoginMainActivityRepo(LoginPhoneShareprefs(context)),
            PasswordSettingRepository()
        )
    }
    private val loginMainViewModel get() = loginMainViewModelLazy.value
    /**
     * Generated once per fragment instance and passed to the login-result analytics and
     * after-login handling, so their events share one id.
     */
    private val sessionId: String = IdManager.generateId()

    inner class LoginThirdPartyReadyWebClient : MyWebViewClient() {
        // Held per client instance and cleared only by the login callback, so repeated success
        // redirects start at most one login at a time.
        private var loginHandled = false
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The path is matched case-insensitively by lowercasing both sides, but "access_token"
            // must match its case exactly here.
            if (url.lowercase(Locale.ROOT).contains("/v2/Login/ThirdpartyBasedOAuthSuccess".lowercase()) && url.contains("access_token")) {
                val accessToken = extractAccessToken(url)
                // An empty token falls through to the default handling, so the page loads
                // normally.
                if (accessToken.isNotEmpty()) {
                    // Only start one login per success redirect until the flow calls back
                    if (!loginHandled) {
                        loginHandled = true
                        val refereeId = RefereeInfo(requireContext()).getRefereeId()
                        resetFaTracking()
                        loginMainViewModel.setLoginType(LoginType.ThirdParty)
                        // The callback clears the guard and restarts auth, so a later success
                        // redirect can start a new login.
                        flowViewModel.loginWithAccessToken(accessToken, refereeId) {
                            loginHandled = false
                            startThirdPartyAuth()
                        }
                    }
                    // Returning true keeps the WebView from loading the success URL, and this also
                    // holds for duplicate redirects while a login is pending.
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun createWebViewClient(): WebViewClient = LoginThirdPartyReadyWebClient()

    override fun isInAppUrl(): Boolean {
        // Gives false when there is no active WebView or URL.
        return activeWebView?.url?.let { UrlChecker.isSameSiteUrl(it) } ?: false
    }

    private fun appendReferralParams(url: String): String {
        val employeeReferralCodeInfo = EmployeeReferralCodeInfo(requireContext())
        val refereeInfo = RefereeInfo(requireContext())
        // If either an employee referral code or a referee exists, three parameters are appended.
        // For example, when getRefId returns null, a URL "…/auth" becomes
        // "…/auth?from=…&refid=0&reft=…". "from" carries the employee-referral action value even
        // when only a referee is present.
        return if (employeeReferralCodeInfo.hasReferralCode() || refereeInfo.hasReferee()) {
            Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("from", DeepLinkActionParser.ActionType.EMPLOYEE_REFERRAL_CODE.value)
                .appendQueryParameter("refid", (employeeReferralCodeInfo.getRefId() ?: 0).toString())
                .appendQueryParameter("reft", employeeReferralCodeInfo.getRefType())
                .build()
                .toString()
        } else {
            url
        }
    }

    private fun updateToolbar() {
        if (NyConfigV2.isCustomToolbarEnabled()) {
            ToolbarManager.getInstance().showCustomToolbar()
        } else {
            ToolbarManager.getInstance().showDefaultToolbar()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each error message shows a dialog, and its button restarts third-party auth.
        flowViewModel.getErrorMessage().observe(viewLifecycleOwner) { errorMessage ->
            errorMessage?.let {
                showAuthErrorDialog(context, it) {
                    startThirdPartyAuth()
                }
            }
        }
        // Only an explicit true sends the login-result events, while null and false are ignored.
        flowViewModel.getLoginSucceeded().observe(viewLifecycleOwner) { isSuccess ->
            if (isSuccess == true) {
                AnalyticsManager.getInstance().sendLoginResult(
                    getContext()?.getString(R.string.fa_login_method_shop_account),
                    getContext()?.getString(R.string.fa_login_status_finish),
                    null,
                    sessionId,
                )
                AnalyticsManager.getInstance().trackLoginCompleteWithSession(context, sessionId)
            }
        }
        flowViewModel.getAfterLoginInfo().observe(viewLifecycleOwner) { afterLoginInfo ->
            afterLoginInfo?.let {
                AfterLoginHelper(requireContext(), NyConfigV2.getShopId(), mCompositeDisposableHelper)
                    .handleAfterLogin(it.getResult(), it.getSource(), sessionId)
            }
        }
        flowViewModel.getIsNewMember().observe(viewLifecycleOwner) { isNew ->
            isNew?.let {
                loginMainViewModel.setNewMember(it)
            }
        }
        // A shop account with no phone yet: the phone step, whose SMS code binds the account (the third-party code check).
        flowViewModel.getPhoneVerifyToken().observe(viewLifecycleOwner) { token ->
            token?.let {
                // Replaces this fragment in the login container with the phone step, which takes
                // the token.
                parentFragmentManager.beginTransaction()
                    .replace(com.torlanix.module.login.R.id.login_main_container, LoginMainFragment.forThirdParty(it)).commit()
            }
        }
        loginMainViewModel.getLoginCompleted().observe(viewLifecycleOwner) {
            if(it == true){
                // The analytics flag keeps a completed login from being reported twice, and
                // onLoginCompleted still runs either way.
                if (!loginMainViewModel.isAnalyticsSent()) {
                    // The elapsed time counts from the timer restarted in resetFaTracking when the
                    // token login began.
                    val time = FAManager.getInstance().getElapsedTime()
                    AnalyticsManager.getInstance().sendLoginEvent(
                        getString(R.string.fa_login_method_shop_account),
                        getString(R.string.fa_login_status_finish),
                        time,
                    )
                    AnalyticsManager.getInstance().trackLoginComplete(context)
                }
                loginMainViewModel.onLoginCompleted()
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private val flowViewModel get() = flowViewModelLazy.value

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Reload
        val actionProvider = MenuItemUtils.addMenuItem(
            requireActivity(),
            menu,
            MenuEnum.Reload
        ).actionProvider
        if (actionProvider is ReloadActionProvider) {
            actionProvider.setReloadClickedListener(object : ReloadClickedListener {
                override fun onReloadClicked() {
                    refresh()
                }
            })
        }
        ToolbarManager.getInstance()
            .updateTitle()
        ToolbarManager.getInstance()
            .updateNavigationIcon()
    }

    fun extractAccessToken(url: String): String {
        // Takes the first "&"-separated piece that contains "access_token" and returns the text
        // after "=". For example, "…/ThirdpartyBasedOAuthSuccess?access_token=abc&x=1" gives
        // "abc". If that piece holds more than one "=", the split size isn't 2 and the result is
        // empty.
        return url.split("&".toRegex())
            .firstOrNull { it.contains("access_token") }
            ?.let { accessToken ->
                accessToken.split("=".toRegex())
                    .takeIf { it.size == 2 }
                    ?.getOrNull(1)
            }.orEmpty()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreenView(getString(R.string.fa_login), null, null)
        // Coming back from a launched Custom Tab that delivered no OAuth callback finishes the
        // activity.
        finishIfNotHandled()
    }

    override fun onStart() {
        super.onStart()
        // With Custom Tabs on, the flow goes on through handleOAuthUrl instead of restarting auth
        // on every start.
        if (!customTabEnabled) {
            if (NyConfigV2.isModuleEnabled(Modules.LocationMember)) {
                startThirdPartyAuth()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing here cancels a pending auth-info fetch. The same helper was also handed to the
        // flow view model's factory.
        mCompositeDisposableHelper.clear()
    }

    /**
     * Handles OAuth URL for Custom Tab flow
     */
    fun handleOAuthUrl(url: String) {
        customTabLaunched = false
        // Marked before the URL is checked, so even a non-success callback keeps
        // finishIfNotHandled from closing the activity.
        oauthHandled = true
        progressBar.visibility = View.VISIBLE
        if (url.contains("/v2/Login/ThirdpartyBasedOAuthSuccess", ignoreCase = true) &&
            url.contains("access_token", ignoreCase = true)
        ) {
            val accessToken = extractAccessToken(url)
            // Unlike the WebView path, nothing here guards against starting the token login twice,
            // and the callback only restarts auth.
            if (accessToken.isNotEmpty()) {
                val refereeId = RefereeInfo(requireContext()).getRefereeId()
                resetFaTracking()
                loginMainViewModel.setLoginType(LoginType.ThirdParty)
                flowViewModel.loginWithAccessToken(accessToken, refereeId) {
                    startThirdPartyAuth()
                }
            }
        }
    }

    fun finishIfNotHandled() {
        // Resetting customTabLaunched first makes the finish happen at most once per launch.
        if (customTabLaunched && !oauthHandled) {
            customTabLaunched = false
            activity?.finish()
        }
    }

    /**
     * Restarts the login timer, whose elapsed time is read when the login completes.
     */
    private fun resetFaTracking() = with(FAManager.getInstance()) {
        resetTimer()
        startTimer()
    }

    @VisibleForTesting
    fun showAuthErrorDialog(context: Context?, message: String, dialogCancelCallback: () -> Unit) {
        // The dialog has an empty title and only a positive action, which runs the callback and
        // then dismisses.
        LoginDialogUtils.showDialog(context, "", message, { dialog, _ ->
            dialogCancelCallback()
            dialog.dismiss()
        }, null)
    }

    private fun startThirdPartyAuth() {
        updateToolbar()
        // An existing initial URL is loaded again without fetching auth info.
        if (hasInitialUrl()) {
            loadInitialUrl()
        } else {
            // The scheme is non-empty only when Custom Tabs are available. An empty scheme keeps
            // the flow in the WebView, and customTabEnabled follows from it.
            val baseScheme = if(ThirdPartyChromeCustomTabUtils.isCustomTabsAvailable(requireContext())) "${NyConfigV2.getApplicationId()}.thridpartyauth:" else ""
            customTabEnabled = !baseScheme.isBlank()
            mCompositeDisposableHelper.add(repo.getThirdPartyAuthInfo(baseScheme).subscribeWith(object : NySubscriber<ThirdPartyAuthInfoRoot>() {
                override fun onNext(authInfo: ThirdPartyAuthInfoRoot) {
                    val authInfoWithUrl = authInfo.data
                    // Only a success code with non-null data loads a URL. Any other response
                    // leaves the page unchanged.
                    if (ThirdPartyAuthInfoOperation.SUCCESS_CODE == authInfo.returnCode && authInfoWithUrl != null) {
                        initialUrl = appendReferralParams(authInfoWithUrl.thirdPartyAuthUrl!!)
                        setExternalBrowser(true)
                        loadInitialUrl()
                    }
                }
                override fun onError(throwable: Throwable) {
                    // Errors are left entirely to NySubscriber's handling, and nothing is retried
                    // here.
                    super.onError(throwable)
                }
            }))
        }
    }

    override fun handleBackPressed(): Boolean {
        // While the success URL is showing, back is consumed so the user can't leave during the
        // token login.
        return if (activeWebView?.url?.contains("/v2/Login/ThirdpartyBasedOAuthSuccess", ignoreCase = true) == true) {
            true
        } else {
            super.handleBackPressed()
        }
    }
}
