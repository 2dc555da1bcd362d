package com.torlanix.nineyirouter

import android.content.Intent
import android.os.Bundle

/** Extra settings for one navigation, given in withInfo { }. */
class RouteInfo {
    internal var activityConfig: (Intent.() -> Unit)? = null

    /** Arguments added to the route's own (RouteMeta.configure copies them over its args). */
    var args: Bundle? = null

    /** Adjusts the Intent that starts an activity destination, e.g. its flags. */
    fun activity(config: Intent.() -> Unit) {
        activityConfig = config
    }

    /** Adds the bundle the lambda builds to the route's arguments. */
    fun withBundle(build: () -> Bundle) {
        args = (args ?: Bundle()).apply { putAll(build()) }
    }

    /** Sets the arguments added to the route's own to [extras]. */
    fun setExtras(extras: Bundle?) {
        args = extras
    }

    /** The container a fragment destination goes into (0: the route's own, RouteMeta.id). */
    internal var containerId = 0

    /** Settings for a fragment destination, e.g. fragment { setContainerId(id) }. */
    fun fragment(config: RouteInfo.() -> Unit) = config()

    fun setContainerId(@androidx.annotation.IdRes id: Int) {
        containerId = id
    }

    internal val intercepts = mutableMapOf<kotlin.reflect.KClass<*>, InterceptInfo>()

    /** Settings for the interceptor object [type] (a RouteInterceptor) on this navigation. */
    fun withInterceptInfo(type: kotlin.reflect.KClass<*>, config: InterceptInfo.() -> Unit) {
        intercepts.getOrPut(type) { InterceptInfo() }.config()
    }
}
