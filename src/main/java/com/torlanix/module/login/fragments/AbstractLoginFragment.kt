package com.torlanix.module.login.fragments

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.login.R
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.nineyirouter.RouteMeta

/** A step of the login screen (LoginMainActivity): its requests, loading view, timer and routes into the screen's container. */
abstract class AbstractLoginFragment : Fragment() {
    protected val mCompositeDisposableHelper = CompositeDisposableHelper()

    /** Time since this step opened, for the login analytics. */
    protected val loginTimer = LoginTimer()

    /** Shows and hides the login screen's loading view. */
    protected val loadingHelper = LoadingHelper()

    /** The login phone kept (encrypted) for the next login. */
    protected val loginPreferences by lazy { com.torlanix.module.login.sharepreference.LoginPhoneShareprefs(requireContext().applicationContext) }

    inner class LoadingHelper {
        fun show() = loadingView?.setVisibility(View.VISIBLE)
        fun hide() = loadingView?.setVisibility(View.GONE)
        val loadingView: View? get() = activity?.findViewById(R.id.login_main_loading)
    }

    fun requireFragmentActivity(): FragmentActivity = requireActivity()

    private var loginActivity: FragmentActivity? = null

    /** The login screen this step is attached to. */
    fun getLoginActivity(): FragmentActivity = loginActivity ?: requireActivity()

    fun requireLoginActivity(): FragmentActivity = getLoginActivity()

    fun setLoginActivity(activity: FragmentActivity) {
        loginActivity = activity
    }

    /** The login flow's timings for analytics (from this step's start). */
    fun getLoginTimeRecorder(): LoginTimeRecorder = LoginTimeRecorder(loginTimer)

    fun setActionBarTitle(title: String) {
        getLoginActivity().title = title
    }

    /** The [route] opened in the login screen's container. */
    fun withDefaultContainer(route: RouteMeta): RouteMeta = setupRoute(route)

    fun getLoginMainManager(): LoginMainManager = LoginMainManager.getInstance()

    /** The [route] opened in the login screen's container, in place of this step. */
    fun setupRoute(route: RouteMeta): RouteMeta =
        RouteMeta(route.key, route.type, route.name, R.id.login_main_container, route.args, route.destInterceptors, route.argsRequired, route.parentTransInfo)

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposableHelper.clear()
    }

    class LoginTimeRecorder(private val timer: LoginTimer) {
        fun getLoginTime(): Long = timer.getDuration()
        fun getRegisterTime(): Long = timer.getDuration()
    }

    class LoginTimer {
        private val start = SystemClock.elapsedRealtime()
        fun getDuration(): Long = SystemClock.elapsedRealtime() - start
    }
}
