package com.torlanix.base.helper

/** Told each new position while location updates run. */
interface ILocationCallback {
    fun onLocationChanged(location: NyLocation)
}
