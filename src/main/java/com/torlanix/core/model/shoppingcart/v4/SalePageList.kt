package com.torlanix.core.model.shoppingcart.v4

/** One sale page in the cart. */
data class SalePageList(val salePageId: Int = 0, val title: String = "")
