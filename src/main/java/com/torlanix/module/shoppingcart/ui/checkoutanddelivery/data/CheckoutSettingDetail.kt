package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data

/** The payment types the shop offers for the current cart, as the checkout API names them. */
data class CheckoutPaySettingDetail(val payTypeList: List<String> = emptyList())

/** The shipping types the shop offers for the current cart. */
data class CheckoutShippingSettingDetail(val shippingTypeList: List<String> = emptyList())
