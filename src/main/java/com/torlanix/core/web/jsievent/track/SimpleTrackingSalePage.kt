package com.torlanix.core.web.jsievent.track

/** A sale page as the web checkout's tracking events list it. */
data class SimpleTrackingSalePage(val salePageId: String? = null, val title: String? = null)
