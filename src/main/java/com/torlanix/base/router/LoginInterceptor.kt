package com.torlanix.base.router

import android.content.Context
import androidx.core.os.bundleOf
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.nineyirouter.InterceptInfo
import com.torlanix.nineyirouter.RouteInterceptor
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * While the member is logged out, a route it applies to opens the login page instead; the
 * login route carries the (mapped) route under [EXTRA_NEXT_ROUTE] to open after login.
 */
object LoginInterceptor : RouteInterceptor {
    const val EXTRA_NEXT_ROUTE = "com.torlanix.extra.route.after.login"

    override fun intercept(context: Context, route: RouteMeta, info: InterceptInfo): Boolean {
        if (LoginStatusHelper.isLoggedIn() || !info.condition(route)) return false
        val login = NyRouteDestinations.toLoginMainActivity().withInfo { withBundle { bundleOf(EXTRA_NEXT_ROUTE to info.mapper(route)) } }
        info.navigator?.invoke(login) ?: login.navigate(context)
        return true
    }
}
