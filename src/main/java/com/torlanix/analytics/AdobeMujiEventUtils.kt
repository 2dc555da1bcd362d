package com.torlanix.analytics

import android.content.Context
import android.util.Log
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * Adobe events in the MUJI template. The SDK is not built in, so each is written to the log (tag
 * "AdobeMuji"): the event name, then its parameters in order.
 */
class AdobeMujiEventUtils(context: Context) {
    private fun log(event: String, vararg params: Any?) {
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    fun setUserId(id: String) = log("set_user_id", id)

    fun trackPageView(type: String?) = log("page_view", type)

    fun trackViewProductItem(itemId: String) = log("product_view", itemId)

    fun trackItemClick(itemId: String?) = log("item_click", itemId)

    fun trackSelectContent(contentType: String?, itemName: String?) = log("select_content", contentType, itemName)

    fun trackSearch(searchTerm: String) = log("search", searchTerm)

    fun trackCheckoutStep(step: Int) = log("checkout_step", step)

    fun trackPurchaseItem(itemId: String?) = log("purchase_item", itemId)

    fun trackPurchase(transactionId: String?, salePageList: List<SimpleTrackingSalePage>?) =
        log("purchase", transactionId, salePageList)

    private companion object {
        const val TAG = "AdobeMuji"
    }
}
