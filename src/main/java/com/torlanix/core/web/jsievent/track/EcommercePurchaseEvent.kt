package com.torlanix.core.web.jsievent.track

/** The purchase the web checkout reports when an order is placed. */
data class EcommercePurchaseEvent(
    val salePageList: List<SimpleTrackingSalePage>? = null,
    val transactionId: String? = null,
    val totalQty: Int? = null,
    val totalPayment: Double? = null,
    val shippingFee: Double? = null,
    val discount: Double? = null,
    val isUsedCoupon: Boolean? = null,
    val selectedCouponSlaveId: String? = null,
    val payTypeName: String? = null,
    val shippingTypeName: String? = null,
    val ver: String? = null,
)
