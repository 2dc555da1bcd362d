package com.torlanix.category

import com.torlanix.base.enumator.IOrderByEnum

/** The order the shopper picked in the order sheet. */
fun interface OrderListItemClickListener {
    fun onOrderItemClick(orderBy: IOrderByEnum)
}
