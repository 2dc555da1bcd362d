package com.torlanix.module.login.router

import com.torlanix.nineyirouter.CustomRouteAtlas

/** The login module's routes: third-party sign-in returns, login/index while logged in, the Login app-scheme link. */
class LoginRouteAtlas : CustomRouteAtlas {
    override fun getDeterminers() = urlDeterminers
}
