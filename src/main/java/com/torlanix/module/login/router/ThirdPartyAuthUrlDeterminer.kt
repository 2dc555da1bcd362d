/*
 * Turns a third-party authorisation callback link into a login-screen route that carries the token
 * and state. matchesTarget accepts the link by scheme and host, and buildRoute parses the same
 * string again to lift the query values.
 */
package com.torlanix.module.login.router

import android.content.Context
import android.net.Uri
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.UrlDeterminer

/**
 * Handles deep links of the form `<app scheme>://ThirdPartyAuth?access_token=...&state=...`
 */
object ThirdPartyAuthUrlDeterminer : UrlDeterminer() {
    override fun matchesTarget(target: String): Boolean {
        return try {
            val uri = Uri.parse(target)
            // The scheme must equal the configured one exactly, while the host comparison ignores
            // case, so ThirdPartyAuth and thirdpartyauth both match.
            uri.scheme == NyConfigV2.getAppScheme() && uri.host?.equals("ThirdPartyAuth", ignoreCase = true) == true
        } catch (ex: Exception) {
            false
        }
    }

    override fun buildRoute(target: String, context: Context): RouteMeta? {
        return try {
            val uri = Uri.parse(target)
            // A missing query parameter is passed on as null rather than failing; only an
            // exception while parsing yields no route.
            NyRouteDestinations.toLoginMainActivity(
                accessToken = uri.getQueryParameter("access_token"),
                state = uri.getQueryParameter("state"),
            )
        } catch (e: Exception) {
            null
        }
    }
}
