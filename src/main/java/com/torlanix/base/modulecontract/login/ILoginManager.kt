package com.torlanix.base.modulecontract.login

/** The login module as other modules see it. */
interface ILoginManager {
    /** Ends the member's session on this device. */
    fun logout()

    /** Opens the login page. */
    fun openLoginPage(context: android.content.Context)
}
