package com.torlanix.base.modulecontract

import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.shared.preferences.TorlaNixCookieStore

/** Hands out the app's modules to code that cannot reference them directly. */
class ModuleProvider private constructor() {
    private val loginModule = LoginModule()

    fun getLoginModule(): LoginModule = loginModule

    val loginManager: ILoginManager get() = loginModule

    class LoginModule : ILoginManager, com.torlanix.base.modulecontract.login.LoginApplication {
        override fun getLoginManager(): ILoginManager = this

        /** Ends the member's session: the shop's session cookies and the stored member ids go. */
        override fun logout() {
            TorlaNixCookieStore.clear()
            MemberStorage.save(null, null)
        }

        override fun openLoginPage(context: android.content.Context) {
            com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations.toLoginMainActivity().navigate(context)
        }
    }

    companion object {
        private val instance = ModuleProvider()

        @JvmStatic
        fun getInstance(): ModuleProvider = instance

        @JvmStatic
        fun getLoginApplication(): com.torlanix.base.modulecontract.login.LoginApplication? = instance.loginModule

        /** A brand's own web-view settings, when a module supplies them; none does in this app. */
        @JvmStatic
        fun getBrandCustomWebViewConfig(): Any? = null
    }
}
