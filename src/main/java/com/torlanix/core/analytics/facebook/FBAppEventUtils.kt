/*
 * Turns each Facebook App Events call into one debug log line. Every public method passes a fixed
 * event name and its own arguments, in their declared order, to the private log helper, which is
 * the only place output happens. No state is kept, so the methods can be called in any order, and
 * flushEvents writes only a "flush" line with no parameters. Two event names are shared by two
 * methods each, so the number and kind of values, not the name, tell which method wrote a line.
 */
package com.torlanix.core.analytics.facebook

import android.content.Context
import android.util.Log
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * Facebook App Events. The SDK is not built in, so each event is written to the log (tag
 * "FBAppEvents"): the event name, then its parameters in order. The contexts are not needed for that.
 */
class FBAppEventUtils(context: Context) {
    /**
     * The parameters arrive as an array, and contentToString prints it in brackets,
     * comma-separated, with null written as "null". For example, trackEventIdOnly(ctx, "e1") logs
     * "event_id_only [e1]".
     */
    private fun log(event: String, vararg params: Any?) {
        // Object arguments such as the cart or the sale page list print through their own toString
        // inside the brackets.
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    /**
     * The wishlist event has no category, so its line holds five values: price, product id, title,
     * currency and event id.
     */
    fun trackAddToTrace(context: Context?, price: Double, productId: Int, title: String?, currency: String, eventId: String) =
        log("fb_mobile_add_to_wishlist", price, productId, title, currency, eventId)

    fun trackProductView(
        context: Context?, price: Double, categoryId: Int, productId: Int, title: String, currency: String,
        quantity: Int, eventId: String,
    ) = log("fb_mobile_content_view", price, categoryId, productId, title, currency, quantity, eventId)

    /**
     * Logs the same event name as trackProductView, with the search text where trackProductView
     * has the quantity.
     */
    fun trackCategoryProductView(
        context: Context?, price: Double, categoryId: Int, productId: Int, title: String?, currency: String,
        searchText: String?, eventId: String,
    ) = log("fb_mobile_content_view", price, categoryId, productId, title, currency, searchText, eventId)

    /**
     * The sale page list is logged as a single value, so a null list shows as "null" among the
     * brackets.
     */
    fun trackEcommercePurchase(
        context: Context, contentIds: String, contentNames: String, currency: String, totalQty: Int, totalPayment: Double,
        isUsedCoupon: Boolean, shippingFee: Double, salePageList: List<SimpleTrackingSalePage>?, transactionId: String?,
        eventId: String,
    ) = log(
        "fb_mobile_purchase", contentIds, contentNames, currency, totalQty, totalPayment, isUsedCoupon, shippingFee,
        salePageList, transactionId, eventId,
    )

    /**
     * Shares fb_mobile_purchase with trackEcommercePurchase. Here the whole cart is one value, in
     * place of total payment, coupon, shipping fee and sale pages, so this line has eight values
     * against eleven.
     */
    fun trackPurchaseFromCart(
        context: Context, contentIds: String, contentNames: String, currency: String, totalQty: Int,
        shoppingCartV4: ShoppingCartV4, transactionId: String?, eventId: String,
    ) = log("fb_mobile_purchase", contentIds, contentNames, currency, totalQty, shoppingCartV4, transactionId, eventId)

    fun trackEvent(context: Context?, price: Double, categoryId: Int, productId: Int, title: String?, currency: String, eventId: String) =
        log("product_event", price, categoryId, productId, title, currency, eventId)

    fun trackEventIdOnly(context: Context?, eventId: String) = log("event_id_only", eventId)

    fun trackSearch(context: Context?, searchText: String?, eventId: String) = log("fb_mobile_search", searchText, eventId)

    fun trackSimpleEvent(context: Context?, eventId: String) = log("simple_event", eventId)

    fun trackDefaultEvent(context: Context?, eventId: String) = log("default_event", eventId)

    fun trackAppOpen(context: Context?, source: String) = log("fb_mobile_activate_app", source)

    fun flushEvents() = log("flush")

    fun trackCart(
        context: Context?, contentIds: String, contentNames: String, currency: String, totalQty: Int, value: Double,
        eventId: String,
    ) = log("fb_mobile_initiated_checkout", contentIds, contentNames, currency, totalQty, value, eventId)

    fun trackAddPaymentInfo(context: Context?, payment: String?, eventId: String) =
        log("fb_mobile_add_payment_info", payment, eventId)

    /** Only whether each is given is logged, not the member's email or phone. */
    fun setUserData(context: Context, email: String?, phone: String?) = log("user_data", email != null, phone != null)

    private companion object {
        const val TAG = "FBAppEvents"
    }
}
