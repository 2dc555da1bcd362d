package com.torlanix.core.model.shoppingcart.v4

import java.math.BigDecimal

/** One sale page (SKU line) in the cart, with its price and quantity, and whether it is sold out. */
data class SalePageList(
    val salePageId: Int = 0,
    val title: String = "",
    val saleProductSKUId: Int = 0,
    val price: BigDecimal? = null,
    val qty: Int = 0,
    val isSoldOut: Boolean = false,
)
