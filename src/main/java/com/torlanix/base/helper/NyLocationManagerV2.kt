package com.torlanix.base.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * The device's position from the system LocationManager (GPS and network providers), only while
 * the location permission is granted. Updates go to [callback] until [removeLocationUpdates].
 */
class NyLocationManagerV2(
    private val permissionHelper: PermissionHelperV2,
    private val callback: ILocationCallback,
) {
    private val listener = LocationListener { location -> callback.onLocationChanged(NyLocation(location)) }

    private val locationManager: LocationManager
        get() = com.torlanix.TorlaNixApp.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun isPermitted() = PermissionHelperV2.foregroundLocationPermission.any { permissionHelper.isGranted(it) }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        if (!isPermitted()) return
        val manager = locationManager
        for (provider in PROVIDERS.filter { manager.isProviderEnabled(it) }) {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        }
    }

    fun removeLocationUpdates() {
        locationManager.removeUpdates(listener)
    }

    /** The newest position any provider knows; (0, 0) when none is known or the permission is missing. */
    @SuppressLint("MissingPermission")
    fun getLastLocation(): NyLocation {
        if (!isPermitted()) return NyLocation(0.0, 0.0)
        val manager = locationManager
        return PROVIDERS.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull(Location::getTime)
            ?.let(::NyLocation) ?: NyLocation(0.0, 0.0)
    }

    private companion object {
        val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
