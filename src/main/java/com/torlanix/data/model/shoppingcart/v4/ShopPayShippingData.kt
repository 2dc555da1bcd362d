package com.torlanix.data.model.shoppingcart.v4

import com.google.gson.annotations.SerializedName
import com.torlanix.data.model.salepage.FeeRule

/** GetShopPayShipping's answer. */
class ShopPayShippingResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: ShopPayShippingData? = null,
)

/** The shop's delivery ways and pay ways. */
class ShopPayShippingData(
    val shippingTypeList: List<ShopShippingType> = emptyList(),
    val payTypeList: List<ShopPayType> = emptyList(),
)

/** A delivery way: [typeDef] (e.g. Home, RetailStorePickup), its [title] and the fee it charges. */
class ShopShippingType(val typeDef: String = "", val title: String = "", val feeRule: FeeRule? = null)

/** A pay way: [typeDef] a PayType value, its [title], and a pay promotion ([promotionTitle], [promotionUrl]). */
class ShopPayType(
    val typeDef: String = "",
    val title: String = "",
    val promotionTitle: String? = null,
    val promotionUrl: String? = null,
)
