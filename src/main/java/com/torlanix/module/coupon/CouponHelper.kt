package com.torlanix.module.coupon

import com.torlanix.data.model.php.PhpCouponItem

/** Rules the coupon lists share. */
object CouponHelper {
    /** A store coupon opens its detail while it can still be collected. */
    @JvmStatic
    fun canNavigateToDetail(coupon: PhpCouponItem): Boolean = coupon.id > 0 && coupon.end_date >= System.currentTimeMillis()
}
