package com.torlanix.analytics

import android.util.Log
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage

/**
 * Emarsys predict events. The SDK is not built in, so each is written to the log (tag "Emarsys"):
 * the event name, then its parameters in order.
 */
class EmarsysEventUtils {
    private fun log(event: String, vararg params: Any?) {
        Log.d(TAG, "$event ${params.contentToString()}")
    }

    fun trackViewItem(itemId: String) = log("view_item", itemId)

    fun trackCategory(categoryPath: String) = log("category", categoryPath)

    fun trackValue(value: String) = log("value", value)

    fun trackCartItems(salePageList: List<SalePageList>) = log("cart", salePageList)

    fun trackCartList(salePageList: List<SimpleTrackingSalePage>) = log("cart", salePageList)

    fun trackPurchase(shoppingCartV4: ShoppingCartV4, transactionId: String) = log("purchase", shoppingCartV4, transactionId)

    fun trackSalePagePurchase(salePageList: List<SimpleTrackingSalePage>?, transactionId: String) =
        log("purchase", salePageList, transactionId)

    fun resetSession() = log("reset_session")

    fun clearSession() = log("clear_session")

    private companion object {
        const val TAG = "Emarsys"
    }
}
