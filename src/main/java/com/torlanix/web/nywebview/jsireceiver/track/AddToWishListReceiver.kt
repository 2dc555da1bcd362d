/*
 * Tracks the page's "addToWishList" call: the receiver registers under that name with a JsonObject
 * payload, and onReceive passes the payload's product fields to the analytics tracker.
 */
package com.torlanix.web.nywebview.jsireceiver.track

import android.app.Activity
import com.google.gson.JsonObject
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver

/** The page put a product on the wish list: tracked. */
class AddToWishListReceiver(@Suppress("unused") private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("addToWishList", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // A null payload tracks nothing.
        data?.let {
            // The price arrives as text: "12.5" gives 12.5, while text that is not a number, such
            // as "free", gives a null price instead of an error.
            AnalyticsManager.getInstance().trackAddToWishList(
                it.str("salePageId"), it.str("title"), it.str("price")?.toDoubleOrNull(), it.str("categoryName"), it.str("imageUrl"),
            )
        }
        return null
    }
}
