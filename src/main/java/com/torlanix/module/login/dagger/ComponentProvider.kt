package com.torlanix.module.login.dagger

import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.module.login.password.LoginPasswordFragment
import com.torlanix.module.login.checksum.LoginChecksumFragment

/** The login module's injector (written by hand in place of Dagger's generated one). */
interface LoginComponent {
    fun inject(fragment: LoginPasswordFragment)
    fun inject(fragment: LoginChecksumFragment)
    fun inject(fragment: com.torlanix.module.login.fragments.LoginRegisterFragment)

    /** The login manager bound at start. */
    fun c(): ILoginManager
}

/** Hands the login screens the component LoginApplicationImp builds at app start. */
object ComponentProvider {
    private lateinit var component: LoginComponent

    /** Keeps the component built at start (its setComponent). */
    @JvmStatic
    fun b(component: LoginComponent) {
        this.component = component
    }

    @JvmStatic
    fun getComponent(): LoginComponent = component

    @JvmStatic
    fun getLoginComponent(): LoginComponent = component
}
