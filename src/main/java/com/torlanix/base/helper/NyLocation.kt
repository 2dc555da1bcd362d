package com.torlanix.base.helper

import android.location.Location

/** A position on the map, in degrees. */
class NyLocation(private val latitude: Double, private val longitude: Double) {
    constructor(location: Location) : this(location.latitude, location.longitude)

    fun getLatitude(): Double = latitude
    fun getLongitude(): Double = longitude
}
