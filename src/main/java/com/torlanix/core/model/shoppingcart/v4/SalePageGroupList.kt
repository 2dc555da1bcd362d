package com.torlanix.core.model.shoppingcart.v4

/** One group of sale pages in the cart. */
data class SalePageGroupList(val salePageList: List<SalePageList> = emptyList())
