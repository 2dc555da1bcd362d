package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import com.torlanix.core.model.shoppingcart.v4.DisplayShippingType

/** A shipping type group in the checkout's list, and whether it is the chosen one. */
data class DisplayShippingTypeListWrapper(val shippingType: DisplayShippingType, val isSelected: Boolean)

/** A payment type in the checkout's list: its API name, its shown name, and whether it is chosen. */
data class DisplayPayTypeWrapper(val payType: String, val displayName: String, val isSelected: Boolean)
