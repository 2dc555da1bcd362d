package com.torlanix.productcard.data

/** How a product-card grid draws its cards: whether the add-to-cart icon shows. */
data class ProductCardGridViewOption(val isShowCartIcon: Boolean = true)
