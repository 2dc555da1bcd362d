package com.torlanix.module.login

import android.content.Context
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.core.analytics.facebook.FbComponent
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.memberzone.v2.MemberZoneDataSaver
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.sidebar.helper.MemberHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The login module's manager, as other modules reach it through ModuleProvider. */
class LoginManager(
    private val context: Context,
    private val fbComponent: FbComponent,
) : ILoginManager {
    /**
     * Ends the member's session: the shop's session cookies, the stored member ids, the phone and country code logged in
     * with, the member's VIP data (name, phone, email), the member-zone cache (data and card image) and a Facebook
     * sign-in go at once; the server ends the session of the cleared AUTH cookie in the background (errors ignored).
     */
    override fun logout() {
        TorlaNixCookieStore.getAuth()?.let { auth ->
            CoroutineScope(Dispatchers.IO).launch { runCatching { LoginApiClient.endSession("${TorlaNixCookieStore.AUTH}=$auth") } }
        }
        TorlaNixCookieStore.clear()
        MemberStorage.save(null, null)
        LoginPhoneShareprefs(context).run { clearCellPhone(); clearCountryCode() }
        MemberHelper(context).clearVipMemberData()
        MemberZoneDataSaver().clearAll()
        fbComponent.logOut()
    }

    override fun openLoginPage(context: Context) {
        NyRouteDestinations.toLoginMainActivity().navigate(context)
    }
}
