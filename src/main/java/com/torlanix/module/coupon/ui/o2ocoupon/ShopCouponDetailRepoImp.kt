package com.torlanix.module.coupon.ui.o2ocoupon

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.service.CouponManager
import io.reactivex.Single

/** Where the shop coupon detail gets its coupon: the shop's store coupons, or the member's copy once taken. */
class ShopCouponDetailRepoImp(@Suppress("UNUSED_PARAMETER") context: Context) {
    /** The coupon [couponId]; the member's copy (with its member coupon id) when the member has taken it. */
    fun getCoupon(couponId: Long): Single<PhpCouponItem> {
        val shopId = NyConfigV2.getShopId()
        val mine = if (LoginStatusHelper.isLoggedIn()) CouponManager.getMyStoreCouponItems(shopId).map { l -> l.feed.filter { it.id == couponId } }
        else Single.just(emptyList())
        return mine.flatMap { taken ->
            taken.firstOrNull()?.let { Single.just(it) }
                ?: CouponManager.getStoreCouponItems(shopId).map { l -> l.feed.first { it.id == couponId } }
        }
    }

    /** Takes (collects) the coupon for the member; answers the member's copy. */
    fun takeCoupon(couponId: Long): Single<PhpCouponItem> = CouponManager.collectStoreCouponItem(NyConfigV2.getShopId(), couponId)
}
