/*
 * Each tracking method forwards its event name and arguments, in declared order, to log, which
 * writes one debug line under the instance's tag. Subclasses can add events through the protected
 * log and get the same format. Argument order differs from method to method, so the position in
 * the logged array is what identifies a value.
 */
package com.torlanix.core.analytics

import android.util.Log
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.model.web.jsievent.track.data.CancelOrderData
import com.torlanix.core.model.web.jsievent.track.data.RefundData
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * The e-commerce events that Firebase Analytics and Smartlook both receive, in the same form. The
 * services are outside SDKs that are not built in, so each event is written to the log under the
 * tracker's tag: the event name, then its parameters in order.
 */
open class GaEventLog(private val tag: String) {
    protected fun log(event: String, vararg params: Any?) {
        // contentToString prints the array as "[a, b]", using each element's toString and "null"
        // for nulls. Example: trackSortOrder("price", null) logs "sort [price, null]".
        Log.d(tag, "$event ${params.contentToString()}")
    }

    /**
     * Quantity comes last here, after the SKU fields.
     */
    fun trackAddToCart(itemId: String?, itemName: String?, price: Double?, currency: String, skuId: String?, skuName: String?, quantity: Long?) =
        log("add_to_cart", itemId, itemName, price, currency, skuId, skuName, quantity)

    fun trackAddToWishList(itemId: String?, itemName: String?, price: Double?, currency: String) =
        log("add_to_wishlist", itemId, itemName, price, currency)

    fun trackFilter(payment: String?, shipping: String?, minValue: Double?, maxValue: Double?, itemCategory: String?, currency: String?, search: String?) =
        log("filter", payment, shipping, minValue, maxValue, itemCategory, currency, search)

    /**
     * The name comes before the id here, the reverse of add_to_cart and select_item.
     */
    fun trackViewProductItem(itemName: String?, itemId: String?, currency: String, price: Double, source: String?, viewType: String?) =
        log("view_item", itemName, itemId, currency, price, source, viewType)

    fun trackItemClick(itemId: String?, itemName: String?, price: Double?, currency: String, viewType: String?) =
        log("select_item", itemId, itemName, price, currency, viewType)

    /**
     * isDialog prints as true or false, and a contentSource left at its default appears as a
     * trailing null.
     */
    fun trackScreenView(
        type: String?, title: String?, id: String?, source: String?, isDialog: Boolean,
        viewUrl: String?, viewPreviousUrl: String?, contentSource: String? = null,
    ) = log("screen_view", type, title, id, source, isDialog, viewUrl, viewPreviousUrl, contentSource)

    fun trackSortOrder(sortType: String, viewType: String?) = log("sort", sortType, viewType)

    /**
     * The list prints through its own toString, which is one entry per sale page.
     */
    fun trackCheckoutCart(salePageList: List<SalePageList>, price: Double, currency: String) =
        log("checkout_cart", salePageList, price, currency)

    /**
     * Duration comes before status here, but sign_up logs status first.
     */
    fun trackLogin(method: String?, loginDuration: Long?, status: String?) = log("login", method, loginDuration, status)

    fun trackPaymentMethod(paymentMethod: String?) = log("add_payment_info", paymentMethod)

    fun trackNotificationOpen(openType: String?, isNotificationAllowed: Boolean) =
        log("notification_open", openType, isNotificationAllowed)

    fun trackShippingMethod(shippingMethod: String?) = log("add_shipping_info", shippingMethod)

    fun trackSignUp(method: String?, status: String?, signUpDuration: Long?) = log("sign_up", method, status, signUpDuration)

    /**
     * contentSource and itemListId default to null and still take their places in the array.
     */
    fun trackSelectContent(
        contentType: String?, itemId: String?, itemName: String?, viewType: String?, viewId: String?,
        viewTitle: String?, contentLink: String?, contentSource: String? = null, itemListId: String? = null,
    ) = log("select_content", contentType, itemId, itemName, viewType, viewId, viewTitle, contentLink, contentSource, itemListId)

    /**
     * Same fields as select_content, but with no defaults, so every caller supplies all nine.
     */
    fun trackContentView(
        contentType: String?, itemId: String?, itemName: String?, viewType: String?, viewId: String?,
        viewTitle: String?, contentLink: String?, contentSource: String?, itemListId: String?,
    ) = log("view_content", contentType, itemId, itemName, viewType, viewId, viewTitle, contentLink, contentSource, itemListId)

    fun trackMessageSent(messageName: String?, targetTypeCode: String?, content: String?) =
        log("message_sent", messageName, targetTypeCode, content)

    fun trackMessageClick(messageName: String?, content: String?, openType: String?, landingPage: String?) =
        log("message_click", messageName, content, openType, landingPage)

    fun trackMessageDismiss(messageName: String?, targetTypeCode: String?, content: String?) =
        log("message_dismiss", messageName, targetTypeCode, content)

    /**
     * All eleven values are logged in the declared order, nulls included.
     */
    fun trackCampaign(
        source: String?, medium: String?, campaign: String?, campaignId: String?, term: String?, content: String?,
        sourcePlatform: String?, creativeFormat: String?, marketingTactic: String?, clickId: String?, displayClickId: String?,
    ) = log(
        "campaign_details", source, medium, campaign, campaignId, term, content,
        sourcePlatform, creativeFormat, marketingTactic, clickId, displayClickId,
    )

    fun trackPurchaseItem(
        quantity: Long?, itemId: String?, itemName: String?, price: Double?, currency: String,
        skuId: String?, skuName: String?, viewType: String?, contentSource: String?,
    ) = log("purchase_item", quantity, itemId, itemName, price, currency, skuId, skuName, viewType, contentSource)

    fun trackSearch(searchTerm: String?, numberOfResult: Int?, searchType: String?) =
        log("search", searchTerm, numberOfResult, searchType)

    fun trackViewList(viewType: String?, layoutType: String?, index: Int?, title: String?) =
        log("view_list", viewType, layoutType, index, title)

    /**
     * Writes the same event name as trackPurchaseFromCart. The lines differ only in shape: eleven
     * parameters starting with the pay type, against eight starting with the cart.
     */
    fun trackEcommercePurchase(
        payTypeName: String?, shippingTypeName: String?, salePageList: List<SimpleTrackingSalePage>?, currency: String,
        totalPayment: Double?, transactionId: String?, tax: Double?, shippingFee: Double?, couponId: String?,
        discount: Double?, ver: String?,
    ) = log(
        "purchase", payTypeName, shippingTypeName, salePageList, currency, totalPayment, transactionId,
        tax, shippingFee, couponId, discount, ver,
    )

    /**
     * The whole cart object prints through its toString.
     */
    fun trackPurchaseFromCart(
        shoppingCartV4: ShoppingCartV4, currency: String, totalPayment: Double, transactionId: String?,
        tax: Double?, totalFee: Double, couponId: String?, totalDiscount: Double,
    ) = log("purchase", shoppingCartV4, currency, totalPayment, transactionId, tax, totalFee, couponId, totalDiscount)

    /**
     * The whole refund data prints through its toString, not as separate fields.
     */
    fun trackRefund(refundData: RefundData) = log("refund", refundData)

    fun trackCancelOrder(cancelOrderData: CancelOrderData) = log("cancel_order", cancelOrderData)

    /**
     * The sale page list comes first and ver last, with nulls printed in place.
     */
    fun trackBeginCheckout(salePageList: List<SimpleTrackingSalePage>?, totalPayment: Double?, currency: String, ver: String?) =
        log("begin_checkout", salePageList, totalPayment, currency, ver)
}
