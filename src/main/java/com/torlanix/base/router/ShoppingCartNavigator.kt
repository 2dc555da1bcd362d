package com.torlanix.base.router

import android.content.Context
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * Opens the shopping cart: the web cart (V2) when the shop turned it on (ShoppingCartWebViewPrefs),
 * else the native cart; [memberCouponId] (when not 0) is a gift coupon of the member to put in the native cart.
 */
class ShoppingCartNavigator @JvmOverloads constructor(private val context: Context, private val memberCouponId: Long = 0L) {
    fun open() {
        if (ShoppingCartWebViewPrefs(context).isCartV2Enabled()) return NyRouteDestinations.toShoppingCartV2().navigate(context)
        NyRouter.buildByName("com.torlanix.module.shoppingcart.ui.ShoppingCartActivity").apply {
            if (memberCouponId != 0L) args.putLong("com.torlanix.extra.memberCouponId", memberCouponId)
        }.navigate(context)
    }
}
