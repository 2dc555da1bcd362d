/*
 * Holds a store together with the map marker made for it; the marker may be null.
 */
package com.torlanix.o2oshop.dotNet

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.torlanix.data.model.newo2o.LocationListDataList

/** A store's map marker and the store it stands for. */
class MarkerData(private val marker: Marker?, private val location: LocationListDataList) {
    /**
     * A null marker throws here with the store's name, and getLatLng throws the same way since it
     * reads through this method.
     */
    fun getMarker(): Marker = marker ?: throw IllegalStateException("the map gave no marker for ${location.name}")
    fun getLocationData(): LocationListDataList = location
    fun getLatLng(): LatLng = getMarker().position
}
