package com.torlanix.data.model.reward

import java.io.Serializable

/** A gift of a reward activity, its point cost and the barcode the store scans. */
class RewardPointGiftList(
    private val Id: Int = 0,
    private val Name: String? = null,
    private val ImageUrl: String? = null,
    private val Point: Int = 0,
    private val BarCode: String? = null,
    private val BarCodeTypeDef: String? = null,
) : Serializable {
    val id get() = Id
    val name get() = Name
    val imageUrl get() = ImageUrl
    val point get() = Point
    val barCode get() = BarCode
    val barCodeTypeDef get() = BarCodeTypeDef
}
