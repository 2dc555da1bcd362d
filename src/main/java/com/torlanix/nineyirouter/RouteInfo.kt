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
}
