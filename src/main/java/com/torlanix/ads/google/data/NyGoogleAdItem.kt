/*
 * Parcelable, Gson-mapped pair of ids that the ad views hand to AdLoader: the ad unit id and the
 * custom native format id.
 */
package com.torlanix.ads.google.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class NyGoogleAdItem(
    @SerializedName("adUnitId")
    val adUnitId: String,
    @SerializedName("nativeFormatId")
    val nativeFormatId: String,
): Parcelable
