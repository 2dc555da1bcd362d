package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data

/** The payment types the shop offers for the current cart, as the checkout API names them, with the shop's title of each. */
data class CheckoutPaySettingDetail(val payTypeList: List<String> = emptyList(), val payTypeTitles: Map<String, String> = emptyMap())

/** The shipping types the shop offers for the current cart. */
data class CheckoutShippingSettingDetail(val shippingTypeList: List<String> = emptyList())
