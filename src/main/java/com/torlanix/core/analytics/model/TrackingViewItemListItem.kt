package com.torlanix.core.analytics.model

/** An item of a viewed item list, for tracking; no field of it is read yet. */
class TrackingViewItemListItem
