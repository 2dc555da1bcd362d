package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Entries to the member's profile settings, which live in the member centre. */
object MemberZoneSettingEntryUtils {
    @JvmStatic
    fun toMemberZoneSetting(destinations: NyRouteDestinations): RouteMeta = destinations.toMemberCenter()
}
