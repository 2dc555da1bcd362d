package com.torlanix.module.login.helpers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.module.login.checksum.LoginChecksumRepository
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.sidebar.helper.MemberHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * What follows a successful login: the member's ids and VIP data are stored (the session's AUTH cookie is
 * already in TorlaNixCookieStore) and the login screen is told the login succeeded.
 */
class AfterLoginHelper(
    private val activity: FragmentActivity,
    private val shopId: Int,
    private val compositeDisposableHelper: CompositeDisposableHelper,
) {
    /** Built from a login step's context: the login screen it is attached to. */
    constructor(context: android.content.Context, shopId: Int, compositeDisposableHelper: CompositeDisposableHelper) :
        this(context as FragmentActivity, shopId, compositeDisposableHelper)

    /** The password was right but the member must set a new one first ([token]): its reset step opens in the login screen. */
    fun onForceResetPassword(memberId: String, token: String, phoneNumber: String) =
        com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations.forceResetPasswordFragment(shopId, token, memberId, phoneNumber)
            .withInfo { fragment { setContainerId(com.torlanix.module.login.R.id.login_main_container) } }.navigate(activity)

    fun onLoginSuccess(memberId: String?, memberCode: String?) {
        MemberStorage.save(memberId, memberCode)
        // The login screen's fragments created this view model already, so the store returns theirs.
        keepMemberData { ViewModelProvider(activity)[LoginMainActivityViewModel::class.java].setLoginSuccess() }
    }

    /** A registration or password set of [loginStatus] opened the session (its AUTH cookie is set): the login screen is told. */
    fun onLoginSuccess(loginStatus: LoginStatus, refereeInfo: RefereeInfo?, deviceId: String) {
        keepMemberData { ViewModelProvider(activity)[LoginMainActivityViewModel::class.java].setLoginSuccess() }
    }

    /** The fetch of the member's VIP data that a login started; the login is completed after it. */
    private var memberData: Job? = null

    /**
     * Keeps the member's VIP data (profile, store membership) in MemberHelper through the SMS-code step's
     * LoginChecksumRepository.getMemberInfo (only its shop id and member helper take part), then runs [then];
     * without an answer the data stays as it was.
     */
    private fun keepMemberData(then: () -> Unit) {
        val repo = LoginChecksumRepository(shopId, "", "", 0, "", "", false, false, "", LoginChecksumVerifyType.Login,
            LoginChecksumVerifyType.Login, "", NyRecaptchaClient(), MemberHelper(activity))
        memberData = activity.lifecycleScope.launch {
            runCatching { repo.getMemberInfo() }
            then()
        }
    }

    /**
     * A login of [source] went through ([result] has the member's ids, the session is open): the ids are stored and the login
     * screen finishes it; the job returned ends once the screen is told, after the member's data is kept.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleAfterLogin(result: com.torlanix.data.model.login.LoginReturnCode, source: LoginStatus, sessionId: String): Job {
        onLoginSuccess(result.Data?.MemberId, result.Data?.MemberCode)
        return notifyLoginCompleted()
    }

    /** The login (or registration) of [loginStatus] is done: the login screen's steps finish it. */
    fun handleLoginStatus(loginStatus: LoginStatus, refereeInfo: RefereeInfo?, deviceId: String) {
        notifyLoginCompleted()
    }

    /** The login screen is told the login is done once the member's data is kept: its steps finish the screen. */
    private fun notifyLoginCompleted() = activity.lifecycleScope.launch {
        memberData?.join()
        ViewModelProvider(activity)[LoginMainActivityViewModel::class.java].notifyLoginCompleted()
    }
}
