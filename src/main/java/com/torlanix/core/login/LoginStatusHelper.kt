package com.torlanix.core.login

import com.torlanix.core.shared.preferences.TorlaNixCookieStore

/** A member is logged in while the shop's AUTH cookie is held. */
object LoginStatusHelper {
    @JvmStatic
    fun isLoggedIn(): Boolean = TorlaNixCookieStore.hasLoginCookie()
}
