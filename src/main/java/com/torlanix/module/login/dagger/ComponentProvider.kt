package com.torlanix.module.login.dagger

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.login.password.LoginPasswordFragment
import com.torlanix.module.login.checksum.LoginChecksumFragment

/** The login module's injector (written by hand in place of Dagger's generated one). */
interface LoginComponent {
    fun inject(fragment: LoginPasswordFragment)
    fun inject(fragment: LoginChecksumFragment)
    fun inject(fragment: com.torlanix.module.login.fragments.LoginRegisterFragment)
}

/** Hands the login screens their component; it injects the shop id of the shop's setting. */
object ComponentProvider {
    private val component = object : LoginComponent {
        override fun inject(fragment: LoginPasswordFragment) {
            fragment.shopId = NyConfigV2.getShopId()
        }

        override fun inject(fragment: LoginChecksumFragment) {
            fragment.shopId = NyConfigV2.getShopId()
            fragment.versionName = NyConfigV2.getAppVersionName()
        }

        override fun inject(fragment: com.torlanix.module.login.fragments.LoginRegisterFragment) {
            fragment.shopId = NyConfigV2.getShopId()
            fragment.mVersionName = NyConfigV2.getAppVersionName()
        }
    }

    @JvmStatic
    fun getComponent(): LoginComponent = component

    @JvmStatic
    fun getLoginComponent(): LoginComponent = component
}
