package com.torlanix.nineyirouter

import android.content.Context

/** How one interceptor treats a navigation, given in RouteInfo.withInterceptInfo { }. */
class InterceptInfo {
    internal var mapper: (RouteMeta) -> RouteMeta = { it }
    internal var navigator: ((RouteMeta) -> Unit)? = null
    internal var condition: (RouteMeta) -> Boolean = { true }

    /** Maps the intercepted route to the one to open once the interceptor's condition is met. */
    fun mapRouteMeta(map: (RouteMeta) -> RouteMeta) { mapper = map }

    /** Opens the route the interceptor sends the user to instead (default: navigate it from the same context). */
    fun onNavigate(navigate: (RouteMeta) -> Unit) { navigator = navigate }

    /** Whether the interceptor applies to the route (default: always). */
    fun shouldIntercept(test: (RouteMeta) -> Boolean) { condition = test }
}

/** An interceptor object named in withInterceptInfo; true from [intercept] stops the navigation. */
interface RouteInterceptor {
    fun intercept(context: Context, route: RouteMeta, info: InterceptInfo): Boolean
}
