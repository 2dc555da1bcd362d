/*
 * Declares the calls the app must answer for design-cloud actions. Two carry action payloads for
 * cart and checkout, two take a bare sale page id for favourites, and four carry tracking
 * payloads.
 */
package com.torlanix.core.design.cloud

import com.quasatra.app.morpheus.platformevent.actions.app.AddToCartActionPayload
import com.quasatra.app.morpheus.platformevent.actions.app.CheckoutActionPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.DeleteFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.InsertFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.PageViewTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.SelectContentTrackingPayload

/** The app's side of the design-cloud platform actions (see QuasaTraInitializer.registerActions). */
interface DCPlatformEventListener {
    fun addToCart(payload: AddToCartActionPayload)

    fun checkout(payload: CheckoutActionPayload)

    /**
     * Only the sale page id is passed, so an implementer gets nothing else about the item.
     */
    fun insertFav(salePageId: Int)

    fun deleteFav(salePageId: Int)

    /**
     * Tracking counterpart of insertFav, taking the whole payload instead of an id.
     */
    fun insertFavTracking(payload: InsertFavTrackingPayload)

    fun deleteFavTracking(payload: DeleteFavTrackingPayload)

    fun selectContentTracking(payload: SelectContentTrackingPayload)

    fun pageViewTracking(payload: PageViewTrackingPayload)
}
