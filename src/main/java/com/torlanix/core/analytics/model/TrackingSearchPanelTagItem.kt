package com.torlanix.core.analytics.model

/** A tag shown in the search panel, for tracking; no field of it is read yet. */
class TrackingSearchPanelTagItem
