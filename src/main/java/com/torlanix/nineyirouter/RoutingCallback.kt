package com.torlanix.nineyirouter

/** Told whether a navigation started ([onArrival]) or found nothing to open ([onLost]). */
interface RoutingCallback {
    fun onArrival(route: RouteMeta) {}
    fun onLost(route: RouteMeta) {}
}
