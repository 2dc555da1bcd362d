/*
 * Each Appier event or user attribute goes through log, which writes the event name and the
 * contentToString of its parameters at debug level; nothing is returned or sent anywhere else. The
 * product events share one parameter order: name, id, price, category name and image url.
 */
package com.torlanix.analytics

import android.annotation.SuppressLint
import android.util.Log
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Appier events and user attributes. The SDK is not built in, so each is written to the log (tag
 * "Appier"): the event name, then its parameters in order. The member's personal details (name,
 * email, phone, attribute values) are not logged, only which one was set.
 */
class AppierEventUtils {
    /**
     * contentToString prints nulls as null, e.g. log("cart_viewed", 12.5, null) writes
     * "cart_viewed [12.5, null]"; with no parameters it writes "login []".
     */
    private fun log(event: String, vararg params: Any?) {
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    fun trackAddToCart(itemName: String?, itemId: String?, price: Double?, categoryName: String?, imageUrl: String?) =
        log("product_added_to_cart", itemName, itemId, price, categoryName, imageUrl)

    fun trackAddToWishList(itemName: String?, itemId: String?, price: Double?, categoryName: String?, imageUrl: String?) =
        log("product_added_to_wishlist", itemName, itemId, price, categoryName, imageUrl)

    /**
     * Unlike the other product events, price here is non-null.
     */
    fun trackViewProductItem(itemName: String?, itemId: String?, price: Double, categoryName: String?, imageUrl: String?) =
        log("product_viewed", itemName, itemId, price, categoryName, imageUrl)

    fun trackItemClick(itemName: String?, itemId: String?, price: Double?, categoryName: String?, imageUrl: String?) =
        log("product_clicked", itemName, itemId, price, categoryName, imageUrl)

    fun trackPurchaseItem(itemName: String?, itemId: String?, price: Double?, categoryName: String?, imageUrl: String?) =
        log("product_purchased", itemName, itemId, price, categoryName, imageUrl)

    fun trackCategoryView(title: String?, id: String?) = log("category_viewed", title, id)

    fun trackCart(totalPayment: Double, totalQty: Int?) = log("cart_viewed", totalPayment, totalQty)

    fun trackLogin() = log("login")

    fun trackSignUp() = log("sign_up")

    fun trackSearch(searchTerm: String) = log("searched", searchTerm)

    /**
     * The tracking info is logged through its toString.
     */
    fun trackRecommendClick(trackingInfo: RecommendProductTrackingInfo, salePageId: String) =
        log("recommendation_clicked", trackingInfo, salePageId)

    /**
     * The order total, not a per-product call: quantity and payment together with the currency.
     */
    fun trackPurchase(transactionId: String?, totalQty: Int, totalPayment: Double, currency: String) =
        log("purchased", transactionId, totalQty, totalPayment, currency)

    fun trackCouponUsed(couponId: String) = log("coupon_used", couponId)

    fun trackPurchasedSalePages(salePageList: List<SimpleTrackingSalePage>?, currency: String) =
        log("purchased_products", salePageList, currency)

    /**
     * Logs under the same event name as trackPurchasedSalePages, so only the parameters tell the
     * two apart.
     */
    fun trackPurchasedProducts(shoppingCartV4: ShoppingCartV4, currency: String) =
        log("purchased_products", shoppingCartV4, currency)

    /**
     * The member id is logged as it is, unlike the names and contacts below.
     */
    fun setUserId(id: String) = log("set_user_id", id)

    fun setFirstName(firstName: String) = log("set_first_name")

    fun setLastName(lastName: String) = log("set_last_name")

    fun setName(name: String) = log("set_name")

    fun setEmail(email: String) = log("set_email")

    fun setPhone(phone: String) = log("set_phone")

    fun setUserAttribute(key: String, value: String) = log("set_user_attribute", key)

    /** The date as Appier's date attributes take it, e.g. 2024-05-01. */
    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date?): String? = date?.let { SimpleDateFormat("yyyy-MM-dd").format(it) }

    /**
     * Every Appier line shares this tag, so filtering the log on it shows them all.
     */
    private companion object {
        const val TAG = "Appier"
    }
}
