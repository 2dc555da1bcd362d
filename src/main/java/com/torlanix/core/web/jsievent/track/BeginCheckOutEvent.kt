package com.torlanix.core.web.jsievent.track

/** The web checkout's report that checkout has begun. */
data class BeginCheckOutEvent(
    val salePageList: List<SimpleTrackingSalePage>? = null,
    val totalQty: Int? = null,
    val subTotalPayment: Double? = null,
    val totalPayment: Double? = null,
    val ver: String? = null,
)
