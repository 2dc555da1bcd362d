package com.torlanix.module.coupon.ui.point.viewholder.type

import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.ui.list.wrapper.CouponListItem

/** A titled separator row of the point-exchange list. */
class CouponPointExchangeListSeparator(val title: String) : CouponListItem {
    override fun getViewType() = 4
}

/** The "my coupons" button row at the end of the list. */
class CouponPointExchangeListMyCouponBtn(val title: String) : CouponListItem {
    override fun getViewType() = 5
}

/** A coupon that can be exchanged for points; [canExchange] when the member has enough of them. */
class PointExchangeCouponTicket(val coupon: Coupon, val canExchange: Boolean) : CouponListItem {
    override fun getViewType() = 889
}
