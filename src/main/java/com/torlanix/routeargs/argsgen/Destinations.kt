package com.torlanix.routeargs.argsgen

import com.torlanix.nineyirouter.ActivityRoute
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The main screen, com.torlanix.MainActivity. */
fun NyRouteDestinations.destinationRoute(): ActivityRoute = ActivityRoute("com.torlanix.MainActivity")
