package com.torlanix.productcard

import com.torlanix.productcard.data.ProductCardSalePageInfo

/** A tap on a product card; callers override one of the two names, the views call onSalePageItemClick. */
interface OnSalePageListItemClickListener {
    fun onItemClick(info: ProductCardSalePageInfo, index: Int) {}

    fun onSalePageItemClick(info: ProductCardSalePageInfo, itemPosition: Int) = onItemClick(info, itemPosition)
}
