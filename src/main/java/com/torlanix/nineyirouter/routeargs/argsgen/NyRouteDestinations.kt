package com.torlanix.nineyirouter.routeargs.argsgen

import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta

/** The app's route destinations (written by hand in the shape of the router's generated argsgen code). */
object NyRouteDestinations {
    /** The login page. */
    fun Login(): RouteMeta = NyRouter.buildByName("com.torlanix.module.login.LoginMainActivity")

    /** The route [name] (a route key or destination class name) placed in the container [id]; of UNKNOWN type when no route has it. */
    @JvmStatic
    fun createRouteMeta(name: String, @androidx.annotation.IdRes id: Int): RouteMeta =
        (NyRouter.build(name).takeUnless { it.isUnknownType } ?: NyRouter.buildByName(name, com.torlanix.nineyirouter.airport.RouteType.UNKNOWN))
            .let { RouteMeta(it.key, it.type, it.name, id, it.args, it.destInterceptors, it.argsRequired, it.parentTransInfo) }

    /** The member centre (member zone). */
    @JvmStatic
    fun toMemberCenter(): RouteMeta = NyRouter.buildByName("com.torlanix.memberzone.v3.MemberZoneActivity")

    /** The member's loyalty points page. */
    @JvmStatic
    fun toLoyaltyPoint(): RouteMeta = NyRouter.buildByName("com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointActivity")

    /** The notification centre, opened at [tab] (a NotifyTab name; null or unknown: the first tab). */
    @JvmStatic
    fun toNotifyTab(tab: String? = null): RouteMeta = NyRouter.buildByName("com.torlanix.notify.NotifyTabActivity")
        .withInfo { activity { putExtra("com.torlanix.notifytab.tab", tab) } }

    /**
     * Opens [url] outside the app with [action] (the browser or the app that handles it). The
     * Intent is implicit: its class name is cleared.
     */
    @JvmStatic
    fun externalBrowser(url: String, flags: Int = 0, action: String = android.content.Intent.ACTION_VIEW): RouteMeta =
        NyRouter.buildByName("external:$action").withInfo {
            activity { component = null; setAction(action); data = android.net.Uri.parse(url); addFlags(flags) }
        }

    @JvmStatic
    fun externalIntent(url: String, flags: Int = 0, action: String = android.content.Intent.ACTION_VIEW): RouteMeta =
        externalBrowser(url, flags, action)
}
