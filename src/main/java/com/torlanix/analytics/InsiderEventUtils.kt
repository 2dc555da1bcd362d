/*
 * Every call ends in log, which writes the event name and its parameters at debug level under one
 * tag; trackEvent lets a caller pass any name. Product calls carry a price with a currency string,
 * and the view call adds a stock flag and a numeric category id.
 */
package com.torlanix.analytics

import android.util.Log
import com.torlanix.core.web.jsievent.track.CheckoutProgressEvent
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * Insider events. The SDK is not built in, so each is written to the log (tag "Insider"): the event
 * name, then its parameters in order.
 */
class InsiderEventUtils {
    /**
     * contentToString renders the varargs, e.g. log("checkout_step", 2, null) gives "checkout_step
     * [2, null]".
     */
    private fun log(event: String, vararg params: Any?) {
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    /**
     * The name becomes the event with no parameters, so it is logged followed by [].
     */
    fun trackEvent(name: String) = log(name)

    fun trackLaunch() = log("launch")

    fun trackSignUp() = log("sign_up")

    fun trackSignOut() = log("sign_out")

    fun setUserId(id: String) = log("set_user_id", id)

    fun resetSession() = log("reset_session")

    fun resetTracking() = log("reset_tracking")

    fun trackAddToCart(itemId: String?) = log("add_to_cart", itemId)

    fun trackItemClick(itemName: String?) = log("item_click", itemName)

    /**
     * The order is id then title, the reverse of Appier's category call.
     */
    fun trackCategoryView(id: String?, title: String?) = log("category_view", id, title)

    fun trackContentPosition(position: Int) = log("content_position", position)

    fun trackCheckoutStep(step: Int, products: List<CheckoutProgressEvent.Product>?) = log("checkout_step", step, products)

    /**
     * price is non-null here but nullable in the recommendation and purchase calls.
     */
    fun trackViewProductItem(
        itemId: String?, itemName: String?, categoryId: Int?, categoryName: String?, imageUrl: String?,
        price: Double, currency: String, hasStock: Boolean,
    ) = log("product_view", itemId, itemName, categoryId, categoryName, imageUrl, price, currency, hasStock)

    fun trackRecommendClick(
        recommendationId: Int, salePageId: String?, name: String?, categoryId: String?, imageUrl: String?,
        price: Double?, currency: String,
    ) = log("recommendation_click", recommendationId, salePageId, name, categoryId, imageUrl, price, currency)

    fun trackPurchaseItem(itemId: String?, itemName: String?, categoryId: String?, imageUrl: String?, price: Double?, currency: String) =
        log("purchase_item", itemId, itemName, categoryId, imageUrl, price, currency)

    fun trackPurchase(transactionId: String?, salePageList: List<SimpleTrackingSalePage>?) =
        log("purchase", transactionId, salePageList)

    private companion object {
        const val TAG = "Insider"
    }
}
