package com.torlanix.base.work

import com.torlanix.core.login.LoginStatusHelper

/** The member's session as the background work and the login routes see it. */
object SessionUtils {
    @JvmStatic
    fun isLoggedIn(): Boolean = LoginStatusHelper.isLoggedIn()
}
