/*
 * Handles login URLs opened while a session already exists. It logs the current user out and
 * reopens the login screen, with state pointing at the shop's official page on the configured web
 * host.
 */
package com.torlanix.module.login.router

import android.content.Context
import android.net.Uri
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.work.SessionUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.UrlDeterminer

object LoginUrlDeterminer : UrlDeterminer() {
    override fun matchesTarget(target: String): Boolean {
        return try {
            val uri = Uri.parse(target)
            // Matches only when logged in and the path contains login/index in any letter case,
            // e.g. /Shop/Login/Index; a null path or a parse exception counts as no match.
            SessionUtils.isLoggedIn() && uri.path?.matches(".*(?i)login/index.*".toRegex()) ?: false
        } catch (ex: Exception) {
            false
        }
    }

    override fun buildRoute(
        target: String,
        context: Context
    ): RouteMeta? {
        // Logout happens as a side effect of building the route, and is skipped when the login
        // application or its manager is null.
        ModuleProvider.getLoginApplication()?.getLoginManager2()?.logout()

        return NyRouteDestinations.toLoginMainActivity(
            state = "https://${NyConfigV2.getWebHost()}/v2/official/${NyConfigV2.getShopId()}"
        )
    }
}
