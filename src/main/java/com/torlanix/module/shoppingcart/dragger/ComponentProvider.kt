package com.torlanix.module.shoppingcart.dragger

import com.torlanix.module.shoppingcart.ui.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.payready.PayReadyFragment

/** The cart module's injector (written by hand in place of Dagger's generated one). */
object ComponentProvider {
    object Component {
        /** The pay-ready page reads the cart the cart's pages share. */
        fun inject(fragment: PayReadyFragment) {
            fragment.shoppingCartDataManager = ShoppingCartDataManager
        }
    }

    @JvmStatic
    fun getComponent() = Component
}
