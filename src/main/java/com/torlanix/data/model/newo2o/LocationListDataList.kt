package com.torlanix.data.model.newo2o

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One store location of the shop (where a coupon is used or a product is in stock): where it is
 * (latitude/longitude as the API gives them, text), how to reach it, its opening hours and its
 * introduction (inline HTML, or a multilingual HTML file on S3).
 */
@Parcelize
class LocationListDataList(
    val id: Int = 0,
    val name: String? = null,
    val address: String? = null,
    val cityName: String? = null,
    val district: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val telPrepend: String? = null,
    val tel: String? = null,
    val mobile: String? = null,
    val imageUrl: String? = null,
    val normalTime: String? = null,
    val weekendTime: String? = null,
    val operationTime: String? = null,
    val introduction: String? = null,
    val introductionMulHtmlUrl: String? = null,
    val remark: String? = null,
    val galleryLists: ArrayList<String>? = null,
    val tags: ArrayList<String>? = null,
) : Parcelable

/** The store detail API's answer. */
class LocationDetailRoot(val datum: LocationListDataList? = null)

/** The store list API's answer: the shop's stores. */
class LocationListRoot(@SerializedName("Data") val data: List<LocationListDataList>? = null)
