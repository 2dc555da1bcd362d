package com.torlanix.data.model.shoppingcart.promotion

import com.google.gson.annotations.SerializedName
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData

/** Asks which promotions the cart's lines take part in (the cart's promotion hints). */
data class ShoppingCartPromotionRequest(
    val shopId: Long,
    val salePageList: List<ShoppingCartPromotionRequestSalePage>,
    val shippingAreaId: Long,
)

/** One cart line of the promotion request. */
data class ShoppingCartPromotionRequestSalePage(val salePageId: Long, val saleProductSKUId: Long, val qty: Int, val price: java.math.BigDecimal?) {
    companion object {
        /** Every line of every group of the cart; none without a cart. */
        fun from(data: ShoppingCartData?): List<ShoppingCartPromotionRequestSalePage> =
            data?.salePageGroupList.orEmpty().flatMap { it.salePageList }
                .map { ShoppingCartPromotionRequestSalePage(it.salePageId.toLong(), it.saleProductSKUId.toLong(), it.qty, it.price) }
    }
}

/** The promotions the cart reaches, and those it could reach with a hint of what is missing. */
data class ShoppingCartPromotionResponse(
    @SerializedName("Data") val data: Data,
    @SerializedName("ReturnCode") val returnCode: String,
    @SerializedName("Message") val message: String,
) {
    data class Data(val reachedPromotionList: List<Promotion>, val unreachedPromotionList: List<Promotion>)

    /** [gifts]: the gifts a reached promotion lets the member choose from. */
    data class Promotion(val promotionId: Long = 0, val title: String = "", val hint: String = "", val gifts: List<String> = emptyList())
}
