package com.torlanix.base.modulecontract.login

/** The login module as ModuleProvider hands it out. */
interface LoginApplication {
    fun getLoginManager(): ILoginManager
}
