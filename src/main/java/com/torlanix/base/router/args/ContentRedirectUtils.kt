@file:JvmName("ContentRedirectUtils")

package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The route of the screen (fragment) registered under [key], its class name, carrying [args]. */
fun NyRouteDestinations.toContentRedirectRoute(key: String, args: Bundle?): RouteMeta =
    WebActivityUtils.createRouteMeta(key, args ?: Bundle())
