/*
 * Declares the payload shapes of the design-cloud tracking actions and one action per shape, each
 * bound to its action name. PlatformAction.perform decodes a dispatched payload into the matching
 * class, ignoring unknown keys, and hands it to the host callback; a payload that fails to decode
 * never reaches it.
 */
package com.quasatra.app.morpheus.platformevent.actions.tracking

import com.quasatra.app.morpheus.platformevent.PlatformAction

import kotlinx.serialization.Serializable

/** A product added to the favourites, for the analytics "add to wish list" event. */
@Serializable
data class InsertFavTrackingPayload(
    val itemId: String? = null,
    val itemName: String? = null,
    val price: Double? = null,
    val categoryName: String? = null,
    val imageUrl: String? = null,
)

/**
 * Every field has a default, so an empty JSON object decodes to all nulls instead of failing.
 */
@Serializable
data class DeleteFavTrackingPayload(
    val itemId: String? = null,
    val itemName: String? = null,
    val price: Double? = null,
)

@Serializable
data class SelectContentTrackingPayload(
    val contentType: String? = null,
    val itemId: String? = null,
    val itemName: String? = null,
    val viewType: String? = null,
    val viewId: String? = null,
    val contentLink: String? = null,
)

/**
 * type is not nullable: a missing key takes its default, but an explicit JSON null fails decoding
 * and the page view is dropped.
 */
@Serializable
data class PageViewTrackingPayload(
    val type: String = "",
    val viewUrl: String? = null,
    val viewPreviousUrl: String? = null,
    val title: String? = null,
    val id: String? = null,
)

/**
 * These names are the keys PlatformEventCenter.dispatch matches; registering another action under
 * the same name replaces this one.
 */
class InsertFavTrackingAction(onAction: (InsertFavTrackingPayload) -> Unit) :
    PlatformAction<InsertFavTrackingPayload>("insertFavTracking", InsertFavTrackingPayload.serializer(), onAction)

class DeleteFavTrackingAction(onAction: (DeleteFavTrackingPayload) -> Unit) :
    PlatformAction<DeleteFavTrackingPayload>("deleteFavTracking", DeleteFavTrackingPayload.serializer(), onAction)

class SelectContentTrackingAction(onAction: (SelectContentTrackingPayload) -> Unit) :
    PlatformAction<SelectContentTrackingPayload>("selectContentTracking", SelectContentTrackingPayload.serializer(), onAction)

class PageViewTrackingAction(onAction: (PageViewTrackingPayload) -> Unit) :
    PlatformAction<PageViewTrackingPayload>("pageViewTracking", PageViewTrackingPayload.serializer(), onAction)
