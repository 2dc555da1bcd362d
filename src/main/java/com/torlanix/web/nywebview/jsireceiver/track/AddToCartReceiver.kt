package com.torlanix.web.nywebview.jsireceiver.track

import android.app.Activity
import com.google.gson.JsonObject
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver

/** The page put a product into the cart: tracked, and the cart badge asks the server for the count. */
class AddToCartReceiver(@Suppress("unused") private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("addToCart", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        data?.let {
            AnalyticsManager.getInstance().trackAddToCart(
                it.str("salePageId"), it.str("title"), it.str("price")?.toDoubleOrNull(), it.str("skuId"),
                it.str("skuName"), it.str("qty")?.toLongOrNull(), it.str("imageUrl"),
            )
        }
        ShoppingCartCountHelper.refreshCount(null)
        return null
    }
}

/** A member's text value, or null when it is missing or JSON null. */
internal fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
