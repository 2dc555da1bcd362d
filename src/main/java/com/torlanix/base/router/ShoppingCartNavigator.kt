package com.torlanix.base.router

import android.content.Context
import com.torlanix.nineyirouter.NyRouter

/** Opens the shopping cart; [memberCouponId] (when not 0) is a gift coupon of the member to put in it. */
class ShoppingCartNavigator @JvmOverloads constructor(private val context: Context, private val memberCouponId: Long = 0L) {
    fun open() {
        NyRouter.buildByName("com.torlanix.module.shoppingcart.ui.ShoppingCartActivity").apply {
            if (memberCouponId != 0L) args.putLong("com.torlanix.extra.memberCouponId", memberCouponId)
        }.navigate(context)
    }
}
