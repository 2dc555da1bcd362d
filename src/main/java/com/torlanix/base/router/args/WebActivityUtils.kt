package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.airport.RouteType

/** Routes to a web fragment hosted by com.torlanix.web.WebViewContentActivity. */
object WebActivityUtils {
    /** [key] names the fragment (its route key or class name); [args] become its arguments. */
    @JvmStatic
    fun createRouteMeta(key: String, args: Bundle): RouteMeta =
        NyRouter.buildByName(key, RouteType.FRAGMENT).apply { this.args.putAll(args) }
}
