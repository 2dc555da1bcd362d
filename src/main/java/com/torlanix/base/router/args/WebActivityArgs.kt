/*
 * Packs the web container's target fragment, the fragment's arguments and the cart flag into a
 * Bundle and reads them back. toBundle and fromBundle must use the same private keys, so renaming
 * a key in only one of them loses that value.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/**
 * Arguments of com.torlanix.web.WebViewContentActivity: [targetName] is the hosted web fragment's
 * route key or class name, [targetArguments] its arguments.
 */
data class WebActivityArgs(
    val targetName: String,
    val targetArguments: Bundle? = null,
    val isOpenFromShoppingCart: Boolean = false,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString(TARGET_NAME, targetName)
        putBundle(TARGET_ARGUMENTS, targetArguments)
        putBoolean(OPEN_FROM_SHOPPING_CART, isOpenFromShoppingCart)
    }

    companion object {
        private const val TARGET_NAME = "targetName"
        private const val TARGET_ARGUMENTS = "targetArguments"
        /**
         * This key is a fully qualified extra name. fromBundle reads it with a default of false,
         * so an absent flag means the page was not opened from the cart.
         */
        private const val OPEN_FROM_SHOPPING_CART = "com.torlanix.extra.is.open.from.shopping.cart"

        /** A bundle without targetName throws IllegalArgumentException. */
        @JvmStatic
        fun fromBundle(args: Bundle): WebActivityArgs = WebActivityArgs(
            targetName = requireNotNull(args.getString(TARGET_NAME)) { "route argument targetName is missing" },
            targetArguments = args.getBundle(TARGET_ARGUMENTS),
            isOpenFromShoppingCart = args.getBoolean(OPEN_FROM_SHOPPING_CART, false),
        )
    }
}
