package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.VerifyPhoneOnlyActivityArgs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The main screen, com.torlanix.MainActivity. */
fun NyRouteDestinations.destinationRoute(): RouteMeta = NyRouter.buildByName("com.torlanix.MainActivity")

/** The route of a screen's arguments, carrying them. */
fun routeCenter(args: VerifyPhoneOnlyActivityArgs): RouteMeta =
    NyRouter.buildByName("com.torlanix.module.login.verify.VerifyPhoneOnlyActivity").apply { this.args.putAll(args.toBundle()) }

/** The web container com.torlanix.web.WebViewContentActivity hosting the fragment args.targetName names. */
fun NyRouteDestinations.toWebActivity(args: com.torlanix.base.router.args.WebActivityArgs): RouteMeta =
    NyRouter.buildByName("com.torlanix.web.WebViewContentActivity").apply { this.args.putAll(args.toBundle()) }

/** Routes of the base module. */
object NyBaseRoutes {
    /** The main page (MainActivity's home). */
    @JvmStatic
    fun toMainPage(destinations: NyRouteDestinations): RouteMeta = destinations.destinationRoute()
}
