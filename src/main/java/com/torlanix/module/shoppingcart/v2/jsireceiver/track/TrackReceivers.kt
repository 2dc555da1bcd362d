/*
 * Each receiver is registered under one page event name and turns that event into an
 * AnalyticsManager call or a cart badge update through ShoppingCartCountHelper. Every one returns
 * null, so the page gets no answer. Fields are read with str, and a missing or unparsable required
 * field drops the event without a trace. The purchase receiver skips repeats by keeping the last
 * transaction id in ShoppingCartWebViewPrefs.
 */
package com.torlanix.module.shoppingcart.v2.jsireceiver.track

import android.app.Activity
import com.google.gson.JsonObject
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.logger.NyWebViewLogger
import com.torlanix.core.web.jsievent.track.BeginCheckOutEvent
import com.torlanix.core.web.jsievent.track.EcommercePurchaseEvent
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver
import com.torlanix.web.nywebview.jsireceiver.track.str

// The web cart's tracking events: each is handed to AnalyticsManager (and the cart badge where the cart changed).

/** A checkout step ({step, title, ver}). */
class CheckoutProgressReceiver : GsonJsiReceiver<JsonObject>("checkoutProgress", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        data ?: return null
        // The step must parse as an Int: "2" is tracked, while "two" or a missing step is dropped.
        // Title and ver may be null.
        val step = data.str("step")?.toIntOrNull() ?: return null
        AnalyticsManager.getInstance().trackCheckoutStep(step, data.str("title"), data.str("ver"))
        return null
    }
}

/**
 * Tracks the start of checkout with a fresh event id from IdManager for each event; a null payload
 * is ignored.
 */
class BeginCheckOutReceiver(private val activity: Activity) :
    GsonJsiReceiver<BeginCheckOutEvent>("beginCheckOut", BeginCheckOutEvent::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: BeginCheckOutEvent?, requestCode: String?): String? {
        data?.let { AnalyticsManager.getInstance().trackBeginCheckout(activity, it, IdManager.generateEventId()) }
        return null
    }
}

/** A placed order; each transaction is tracked once (the last one is kept), and noted in the debug log. */
class EcommercePurchaseReceiver(private val activity: Activity, private val logger: () -> NyWebViewLogger?) :
    GsonJsiReceiver<EcommercePurchaseEvent>("ecommercePurchase", EcommercePurchaseEvent::class.java) {
    /**
     * Events without a payload or a transaction id are dropped before the prefs are read.
     */
    override fun onReceive(scope: NyWebControllerScope, data: EcommercePurchaseEvent?, requestCode: String?): String? {
        data ?: return null
        val transactionId = data.transactionId ?: return null
        val prefs = ShoppingCartWebViewPrefs(activity)
        // Only the last id is stored, so A then A tracks once, but A, B, A tracks A twice.
        if (transactionId == prefs.getLastTransactionId()) return null
        // The id is saved before tracking, so a reload that sends the same id again skips
        // tracking.
        prefs.setLastTransactionId(transactionId)
        AnalyticsManager.getInstance().trackEcommercePurchase(activity, data)
        // The logger is read per event through the function and may be null, and then nothing is
        // logged.
        logger()?.log("purchase $transactionId ${data.totalPayment}")
        ShoppingCartCountHelper.refreshCount(null)
        return null
    }
}

/**
 * The activity is unused. A missing payload or field still tracks, with a null payment method.
 */
class PaymentMethodReceiver(@Suppress("unused") private val activity: Activity) :
    GsonJsiReceiver<JsonObject>("paymentMethod", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // Each call gets a new event id.
        AnalyticsManager.getInstance().trackPaymentMethod(data?.str("paymentMethod"), IdManager.generateEventId())
        return null
    }
}

class ShippingMethodReceiver : GsonJsiReceiver<JsonObject>("shippingMethod", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // A missing payload still tracks, with a null shipping method.
        AnalyticsManager.getInstance().trackShippingMethod(data?.str("shippingMethod"))
        return null
    }
}

/** The cart's totals ({totalPayment, totalQty}). */
class TrackCartReceiver : GsonJsiReceiver<JsonObject>("trackCart", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        data ?: return null
        // totalPayment must parse as a Double: "1250.5" is tracked and "abc" is dropped. A
        // totalQty that is not an integer, such as "2.0", is passed as null.
        val total = data.str("totalPayment")?.toDoubleOrNull() ?: return null
        AnalyticsManager.getInstance().trackCartSummary(total, data.str("totalQty")?.toIntOrNull())
        return null
    }
}

class SelectContentReceiver : GsonJsiReceiver<JsonObject>("selectContent", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        data ?: return null
        // All six fields are passed as strings, and any of them may be null.
        AnalyticsManager.getInstance().trackContentSelect(
            data.str("contentType"), data.str("itemId"), data.str("itemName"), data.str("viewType"), data.str("viewId"), data.str("contentLink"),
        )
        return null
    }
}

/** The cart page was shown: the badge takes the server's count. */
class CartViewedReceiver : GsonJsiReceiver<JsonObject>("cartViewed", JsonObject::class.java) {
    /**
     * The payload is ignored; the event only refreshes the badge.
     */
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        ShoppingCartCountHelper.refreshCount(null)
        return null
    }
}

class RemoveFromCartReceiver : GsonJsiReceiver<JsonObject>("removeFromCart", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // Nothing is tracked in analytics; only the badge is refreshed, and the payload is
        // ignored.
        ShoppingCartCountHelper.refreshCount(null)
        return null
    }
}

/** The cart was emptied: the badge shows 0. */
class CartClearedReceiver : GsonJsiReceiver<JsonObject>("cartCleared", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        // Sets the count to 0 directly instead of refreshing it.
        ShoppingCartCountHelper.updateCount(0)
        return null
    }
}
