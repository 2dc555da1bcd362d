package com.torlanix.module.login

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.base.router.LoginInterceptor
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.fragments.LoginMainFragment
import com.torlanix.module.login.fragments.LoginRegisterFragment
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.RouteMeta

/**
 * The login screen: its steps (phone, password, ...) take turns in one container. When the login
 * completes, the route that needed it (LoginInterceptor.EXTRA_NEXT_ROUTE) opens and the screen closes.
 */
class LoginMainActivity : AppCompatActivity() {
    private val viewModel: LoginMainActivityViewModel by viewModels {
        LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(applicationContext)), PasswordSettingRepository())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_main_activity)
        com.torlanix.module.login.manager.ProgressManager.getInstance().setProgressView(findViewById(R.id.login_main_loading))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.login_main_container, LoginMainFragment()).commit()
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
}
