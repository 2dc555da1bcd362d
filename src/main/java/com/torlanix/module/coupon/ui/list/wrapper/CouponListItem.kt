package com.torlanix.module.coupon.ui.list.wrapper

/** A row of a coupon list; its view type picks the row's view holder. */
interface CouponListItem {
    fun getViewType(): Int
}
