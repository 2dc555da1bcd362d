package com.torlanix.module.coupon.ui.store

import com.torlanix.data.model.php.PhpCouponItem

/** A row of the store coupon list: its view type (0 coupon, 1 section, 2 "show more") and coupon. */
sealed class ICouponWrapper(val type: Int, val item: PhpCouponItem?) {
    class Coupon(item: PhpCouponItem) : ICouponWrapper(0, item)
    object ShowMore : ICouponWrapper(2, null)
}
