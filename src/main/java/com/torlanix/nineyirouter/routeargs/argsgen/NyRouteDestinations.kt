package com.torlanix.nineyirouter.routeargs.argsgen

import com.torlanix.nineyirouter.ActivityRoute

/** The app's route destinations (written by hand in the shape of the router's generated argsgen code). */
object NyRouteDestinations {
    /** The login page. */
    fun Login(): ActivityRoute = ActivityRoute("com.torlanix.module.login.LoginMainActivity")

    /** The member centre (member zone). */
    @JvmStatic
    fun toMemberCenter(): ActivityRoute = ActivityRoute("com.torlanix.memberzone.v3.MemberZoneActivity")
}
