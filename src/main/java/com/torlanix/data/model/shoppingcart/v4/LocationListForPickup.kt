/*
 * Models one page of the shop's pickup locations. The three top-level fields read capitalized wire
 * names through SerializedName, while the nested Data and LocationList fields use their own names.
 * Every field has a default, either null or zero.
 */
package com.torlanix.data.model.shoppingcart.v4

import com.google.gson.annotations.SerializedName

/** One page of the shop's pickup locations (GetLocationListForPickup). */
data class LocationListForPickup(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Data") val locationListForPickUpData: Data? = null,
) {
    data class Data(val totalCount: Int = 0, val locationLists: List<LocationList>? = null)

    data class LocationList(
        val locationId: Int = 0,
        val name: String? = null,
        val address: String? = null,
        val tel: String? = null,
        val normalTime: String? = null,
    )
}
