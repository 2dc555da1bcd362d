/*
 * Adds verifyPhoneOnlyRoute to NyRouteDestinations, which wraps shouldSetPassword in
 * VerifyPhoneOnlyActivityArgs and passes it to routeCenter to get a RouteMeta.
 */
@file:JvmName("VerifyPhoneOnlyActivityEntryUtils")

package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.routeCenter

@JvmOverloads
fun NyRouteDestinations.verifyPhoneOnlyRoute(shouldSetPassword: Boolean = false): RouteMeta =
    routeCenter(VerifyPhoneOnlyActivityArgs(shouldSetPassword))
