package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toWebActivity

/** Routes to a web fragment hosted by com.torlanix.web.WebViewContentActivity. */
object WebActivityUtils {
    /** [key] names the fragment (its route key or class name); [args] become its arguments. */
    @JvmStatic
    fun createRouteMeta(key: String, args: Bundle): RouteMeta =
        NyRouter.buildByName(key, RouteType.FRAGMENT).apply { this.args.putAll(args) }

    /** A fragment route as the route of the web container hosting it; other routes unchanged. */
    @JvmStatic
    fun wrapRouteMeta(route: RouteMeta): RouteMeta = if (route.type != RouteType.FRAGMENT) route
    else NyRouteDestinations.toWebActivity(WebActivityArgs(route.name, route.args))
}
