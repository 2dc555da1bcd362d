/*
 * Recognises the app's login link and routes it to the login activity.
 */
package com.torlanix.module.login.router

import android.content.Context
import android.net.Uri
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.UrlDeterminer

/** The app's own login link `<app scheme>://Login` opens the login screen. */
object LoginRtDeterminer : UrlDeterminer() {
    /**
     * A parse failure counts as no match.
     */
    override fun matchesTarget(target: String): Boolean = runCatching {
        val uri = Uri.parse(target)
        // The scheme must match exactly but the host ignores case, so `login` and `LOGIN` both
        // match.
        uri.scheme == NyConfigV2.getAppScheme() && uri.host.equals("Login", ignoreCase = true)
    }.getOrDefault(false)

    override fun buildRoute(target: String, context: Context): RouteMeta = NyRouteDestinations.toLoginMainActivity()
}
