package com.torlanix.core.model.shoppingcart.v4

/** The delivery period picked for a regular (subscription) order line. */
data class SelectedDeliveryPeriod(val salePageId: Int = 0, val period: Int = 0)

/** The number of deliveries picked for a regular (subscription) order line. */
data class SelectedMaxDeliveryCount(val salePageId: Int = 0, val maxDeliveryCount: Int = 0)
