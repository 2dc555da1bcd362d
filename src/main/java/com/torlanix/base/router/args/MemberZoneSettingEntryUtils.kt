package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Entries to the member's profile settings, which live in the member centre. */
object MemberZoneSettingEntryUtils {
    @JvmStatic
    fun toMemberZoneSetting(destinations: NyRouteDestinations): RouteMeta = destinations.toMemberCenter()

    /** The profile settings, to fill what [info] says is missing; [extras] (e.g. a send-to-cart code) go along. */
    @JvmStatic
    fun memberZoneSettingEntry(destinations: NyRouteDestinations, extras: android.os.Bundle?, info: RegisterMustFillPageInfo): RouteMeta =
        toMemberZoneSetting(destinations).apply {
            extras?.let { args.putAll(it) }
            args.putBoolean("com.torlanix.extra.isFromShoppingCart", info.isFromShoppingCart)
        }
}
