package com.torlanix.data.model.promotion.v2

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** The answer of a classic promotion's sale pages: ReturnCode API0001 with one page of them. */
class PromoteSalePage(val ReturnCode: String? = null, val Message: String? = null, @SerializedName("Data") private val data: Data? = null) {
    fun getData(): Data = data ?: Data()

    class Data(val salePageList: List<PromoteSalePageList> = emptyList())
}

/** A sale page that counts towards a classic promotion. */
class PromoteSalePageList(
    val salePageId: Int = 0,
    val title: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val suggestPrice: BigDecimal = BigDecimal.ZERO,
    val isSoldOut: Boolean = false,
)
