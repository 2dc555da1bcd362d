package com.torlanix.module.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.login.LoginType
import com.torlanix.base.router.LoginInterceptor
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.fragments.IndependentThirdPartyLoginWebFragment
import com.torlanix.module.login.fragments.LoginMainFragment
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.models.IndependentThirdPartyLoginRepo
import com.torlanix.module.login.fragments.LoginRegisterFragment
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.module.login.viewmodels.ThirdPartyLoginFlowViewModel
import com.torlanix.module.login.viewmodels.ThirdPartyLoginViewModelFactory
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.LoginMainActivityArgs
import kotlinx.coroutines.launch

/**
 * The login screen: its steps (phone, password, ...) take turns in one container. When the login
 * completes, the route that needed it (LoginInterceptor.EXTRA_NEXT_ROUTE) opens and the screen closes.
 */
class LoginMainActivity : NyBaseActionBarActivity() {
    private val viewModel: LoginMainActivityViewModel by viewModels {
        LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(applicationContext)), PasswordSettingRepository())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_main_activity)
        // The app's toolbar (ToolbarManager's bar): its back arrow leaves the step as the device's Back does.
        val toolbar = findViewById<Toolbar>(R.id.login_main_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        com.torlanix.module.login.manager.ProgressManager.getInstance().setProgressView(findViewById(R.id.login_main_loading))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.login_main_container, LoginMainFragment()).commit()
            // A third-party sign-in's token (ThirdPartyAuthUrlDeterminer) logs the member in at once.
            LoginMainActivityArgs.fromBundle(intent.extras ?: Bundle()).accessToken?.let(::loginWithAccessToken)
        }
        viewModel.getLoginComplete().observe(this) { complete ->
            if (complete != true) return@observe
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<RouteMeta>(LoginInterceptor.EXTRA_NEXT_ROUTE))?.navigate(this)
            setResult(Activity.RESULT_OK)
            finish()
        }
        // The password step (registration, reset) ends the login itself; the SMS-code step shows coupons first.
        viewModel.getLoginCompleted().observe(this) { completed ->
            if (completed == true && supportFragmentManager.findFragmentById(R.id.login_main_container) is LoginRegisterFragment) viewModel.finishLogin()
        }
    }

    /** The Custom Tab's way back (the `<applicationId>.thridpartyauth` scheme): the sign-in's success URL goes to its step. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.data?.toString() ?: return
        (supportFragmentManager.findFragmentById(R.id.login_main_container) as? IndependentThirdPartyLoginWebFragment)?.handleOAuthUrl(url)
    }

    /** The sign-ins' login (its answers observed once for the screen). */
    private val signInFlow by lazy {
        val disposables = CompositeDisposableHelper()
        ViewModelProvider(this, ThirdPartyLoginViewModelFactory(IndependentThirdPartyLoginRepo(), disposables))[ThirdPartyLoginFlowViewModel::class.java].also { flow ->
            flow.getAfterLoginInfo().observe(this) { info ->
                info ?: return@observe
                val kept = AfterLoginHelper(this, NyConfigV2.getShopId(), disposables).handleAfterLogin(info.getResult(), info.getSource(), IdManager.generateId())
                // Finished once the member's data is kept, so closing the screen does not cut its fetch.
                lifecycleScope.launch { kept.join(); viewModel.finishLogin() }
            }
            // A shop account (LINE, Facebook account) with no phone yet: its phone step, whose SMS code binds it.
            flow.getPhoneVerifyToken().observe(this) { token ->
                token?.let { supportFragmentManager.beginTransaction().replace(R.id.login_main_container, LoginMainFragment.forThirdParty(it)).commit() }
            }
            flow.getErrorMessage().observe(this) { message ->
                message?.let { LoginDialogUtils.showDialog(this, "", it, { dialog, _ -> dialog.dismiss() }, null) }
            }
        }
    }

    /** Logs in with a sign-in's [accessToken] of [type] (a shop account, LINE or Facebook); an account with no phone yet goes to its phone step. */
    fun loginWithAccessToken(accessToken: String, type: LoginType = LoginType.ThirdParty) {
        viewModel.setLoginType(type)
        signInFlow.loginWithAccessToken(accessToken, RefereeInfo(this).getRefereeId(), type) {}
    }
}
