package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** The web cart's (V2) argument: the page to open; empty opens the shop's cart page. */
data class ShoppingCartV2Arg(val url: String = "") : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply { putString(URL, url) }

    companion object {
        const val URL = "com.torlanix.shoppingcartv2.url"

        @JvmStatic
        fun fromBundle(bundle: Bundle): ShoppingCartV2Arg = ShoppingCartV2Arg(bundle.getString(URL).orEmpty())
    }
}
