/*
 * Gson-mapped payload for the "AppAddToCart" event on the TriggerApp JSI method, carrying sale
 * page, SKU and quantity as nullable strings.
 */
package com.torlanix.core.web.jsievent.trigger.livebuy

import com.google.gson.annotations.SerializedName
import com.torlanix.core.web.core.receiver.JsiEvent
import com.torlanix.core.web.jsievent.JsiMethod

@JsiEvent(method = JsiMethod.TriggerApp, eventName = "AppAddToCart")
data class AppAddToCartEvent(
    @SerializedName("salePageId") val salePageId: String?,
    @SerializedName("skuId") val skuId: String?,
    @SerializedName("quantity") val quantity: String?
)
