/*
 * Turns each call of the shop's own tracking into one debug log line. Every public method passes a
 * fixed event name and its arguments, in declared order, to the private log helper, which is the
 * only place output happens. No state is kept, so calls may come in any order. Nullable arguments
 * are logged as "null" rather than left out, so each event's line always has the same number of
 * values.
 */
package com.torlanix.core.analytics.torlanix.track

import android.content.Context
import android.util.Log
import com.torlanix.core.analytics.model.TrackingSearchPanelTagItem
import com.torlanix.core.analytics.model.TrackingViewItemListItem
import com.torlanix.core.device.advertising.AdvertisingIdProvider
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.core.model.web.jsievent.track.data.CancelOrderData
import com.torlanix.core.model.web.jsievent.track.data.RefundData
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * The shop's own tracking. For now each event is written to the log (tag "TorlaNixTrack"): the
 * event name, then its parameters in order.
 */
class TorlaNixTrackV2(context: Context, advertisingIdProvider: AdvertisingIdProvider) {
    /**
     * vararg gathers the arguments into an array, and contentToString prints it bracketed and
     * comma-separated. For example, trackCart(120.5, 3) logs "cart [120.5, 3]".
     */
    private fun log(event: String, vararg params: Any?) {
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    /**
     * Price and quantity are nullable, so a missing price is logged as "null", not as 0.
     */
    fun trackAddToCart(itemId: String?, itemName: String?, price: Double?, currency: String, skuId: String?, skuName: String?, quantity: Long?) =
        log("add_to_cart", itemId, itemName, price, currency, skuId, skuName, quantity)

    fun trackAddToWishList(itemId: String?, itemName: String?, price: Double?, currency: String) =
        log("add_to_wishlist", itemId, itemName, price, currency)

    fun trackFilter(payment: String?, shipping: String?, minValue: Double?, maxValue: Double?, itemCategory: String?, currency: String?, search: String?) =
        log("filter", payment, shipping, minValue, maxValue, itemCategory, currency, search)

    /**
     * The item name comes before the item id here, the reverse of trackItemClick, so view_item and
     * select_item lines order these two values differently.
     */
    fun trackViewProductItem(itemName: String?, itemId: String?, currency: String, price: Double, source: String?, viewType: String?, eventId: String) =
        log("view_item", itemName, itemId, currency, price, source, viewType, eventId)

    fun trackItemClick(itemId: String?, itemName: String?, price: Double?, currency: String, viewType: String?, eventId: String) =
        log("select_item", itemId, itemName, price, currency, viewType, eventId)

    fun trackAgency(agency: String) = log("agency", agency)

    /**
     * isDialog is the only value that cannot be null, so a screen with nothing else known logs
     * "screen_view [null, null, null, null, null, false, null]".
     */
    fun trackScreenView(type: String?, title: String?, id: String?, source: String?, detail: String?, isDialog: Boolean, contentSource: String?) =
        log("screen_view", type, title, id, source, detail, isDialog, contentSource)

    fun trackSortOrder(sortType: String, viewType: String?) = log("sort", sortType, viewType)

    /**
     * The cart is logged whole as one value through its toString.
     */
    fun trackCheckoutCart(shoppingCartV4: ShoppingCartV4, currency: String, eventId: String) =
        log("checkout_cart", shoppingCartV4, currency, eventId)

    fun trackCart(totalPayment: Double, totalQty: Int) = log("cart", totalPayment, totalQty)

    fun trackCheckoutStep(step: Int, title: String?, ver: String?) = log("checkout_step", step, title, ver)

    fun trackLogin(method: String?, loginDuration: Long?, status: String?) = log("login", method, loginDuration, status)

    /**
     * Logged under add_payment_info, a name that differs from the method's.
     */
    fun trackPaymentMethod(paymentMethod: String?, eventId: String) = log("add_payment_info", paymentMethod, eventId)

    fun trackNotificationOpen(openType: String?, isNotificationAllowed: Boolean) =
        log("notification_open", openType, isNotificationAllowed)

    /**
     * Logged under add_shipping_info, a name that differs from the method's.
     */
    fun trackShippingMethod(shippingMethod: String?) = log("add_shipping_info", shippingMethod)

    fun trackSignUp(method: String?, status: String?, signUpDuration: Long?, eventId: String) =
        log("sign_up", method, status, signUpDuration, eventId)

    fun trackRecommendProducts(recommendProduct: RecommendProductWrapper, currency: String) =
        log("recommend_products", recommendProduct, currency)

    /**
     * contentSource and itemListId default to null, so a caller that leaves them out still gets a
     * nine-value line ending in "null, null".
     */
    fun trackSelectContent(
        contentType: String?, itemId: String?, itemName: String?, viewType: String?, viewId: String?,
        viewTitle: String?, contentLink: String?, contentSource: String? = null, itemListId: String? = null,
    ) = log("select_content", contentType, itemId, itemName, viewType, viewId, viewTitle, contentLink, contentSource, itemListId)

    /**
     * Same fields as trackSelectContent but with no defaults, so every caller must pass
     * contentSource and itemListId.
     */
    fun trackContentView(
        contentType: String?, itemId: String?, itemName: String?, viewType: String?, viewId: String?,
        viewTitle: String?, contentLink: String?, contentSource: String?, itemListId: String?,
    ) = log("view_content", contentType, itemId, itemName, viewType, viewId, viewTitle, contentLink, contentSource, itemListId)

    /**
     * The cbd map prints as {key=value, ...} inside the brackets, or as "null" when absent.
     */
    fun trackMessageSent(messageName: String?, targetTypeCode: String?, content: String?, cbd: Map<String, String>?) =
        log("message_sent", messageName, targetTypeCode, content, cbd)

    fun trackMessageClick(messageName: String?, content: String?, openType: String?, landingPage: String?, cbd: Map<String, String>?) =
        log("message_click", messageName, content, openType, landingPage, cbd)

    fun trackMessageDismiss(messageName: String?, targetTypeCode: String?, content: String?, cbd: Map<String, String>?) =
        log("message_dismiss", messageName, targetTypeCode, content, cbd)

    fun trackDeepLink(url: String) = log("deep_link", url)

    fun trackUtmUrl(url: String) = log("utm", url)

    /**
     * Logs thirteen values, in exactly the parameter order.
     */
    fun trackPurchaseItem(
        quantity: Long?, itemId: String?, itemName: String?, price: Double?, currency: String, skuId: String?,
        skuName: String?, viewType: String?, eventId: String, externalId: String?, title: String?, id: String?,
        contentSource: String?,
    ) = log(
        "purchase_item", quantity, itemId, itemName, price, currency, skuId, skuName, viewType, eventId,
        externalId, title, id, contentSource,
    )

    fun trackSearch(searchTerm: String?, numberOfResult: Int?, searchType: String?, eventId: String) =
        log("search", searchTerm, numberOfResult, searchType, eventId)

    /**
     * TrackingSearchPanelTagItem declares no toString, so each tag in the list prints as its class
     * name and hash code.
     */
    fun trackSearchPanelTags(searchTerm: String, tags: List<TrackingSearchPanelTagItem>) =
        log("search_panel_tags", searchTerm, tags)

    fun trackViewList(viewType: String?, layoutType: String?, index: Int?, title: String?) =
        log("view_list", viewType, layoutType, index, title)

    fun trackViewItemList(
        contentType: String, contentSource: String, viewType: String, currency: String,
        items: List<TrackingViewItemListItem>, itemListId: String?, itemListName: String?,
    ) = log("view_item_list", contentType, contentSource, viewType, currency, items, itemListId, itemListName)

    fun trackContentSearch(contentType: String, searchTerm: String, itemName: String) =
        log("content_search", contentType, searchTerm, itemName)

    /**
     * Shares the "purchase" name with trackPurchaseFromCart. This one logs ten values, ending with
     * discount and ver, while the cart version logs nine, with the cart object in the seventh
     * place.
     */
    fun trackEcommercePurchase(
        currency: String, totalPayment: Double?, transactionId: String?, tax: Double?, shippingFee: Double?,
        couponId: String?, salePageList: List<SimpleTrackingSalePage>?, eventId: String, discount: Double?, ver: String?,
    ) = log("purchase", currency, totalPayment, transactionId, tax, shippingFee, couponId, salePageList, eventId, discount, ver)

    /**
     * totalPayment, totalFee and totalDiscount are non-null here, so they never print as "null",
     * unlike their counterparts in trackEcommercePurchase.
     */
    fun trackPurchaseFromCart(
        currency: String, totalPayment: Double, transactionId: String?, tax: Double?, totalFee: Double,
        couponId: String?, shoppingCartV4: ShoppingCartV4, eventId: String, totalDiscount: Double,
    ) = log("purchase", currency, totalPayment, transactionId, tax, totalFee, couponId, shoppingCartV4, eventId, totalDiscount)

    /**
     * The refund data is logged whole through its toString.
     */
    fun trackRefund(refundData: RefundData) = log("refund", refundData)

    fun trackCancelOrder(cancelOrderData: CancelOrderData) = log("cancel_order", cancelOrderData)

    fun trackBeginCheckout(salePageList: List<SimpleTrackingSalePage>?, currency: String, eventId: String, ver: String?) =
        log("begin_checkout", salePageList, currency, eventId, ver)

    /**
     * Every line carries this tag, so filtering the log on "TorlaNixTrack" shows all of this
     * class's events.
     */
    private companion object {
        const val TAG = "TorlaNixTrack"
    }
}
