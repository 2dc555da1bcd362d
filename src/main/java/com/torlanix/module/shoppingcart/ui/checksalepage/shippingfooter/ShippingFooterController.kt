package com.torlanix.module.shoppingcart.ui.checksalepage.shippingfooter

import android.view.View

/** The cart's shipping footer (the shipping-type picker under the list) inside [layout]. */
class ShippingFooterController(layout: View) {
    private val footer: View? = layout.findViewById(com.torlanix.module.shoppingcart.R.id.shoppingcart_shipping_footer)

    fun hide() {
        footer?.visibility = View.GONE
    }

    /** An open footer closes on back; true when it did. */
    fun handleBackPressed(): Boolean {
        if (footer?.visibility != View.VISIBLE) return false
        hide()
        return true
    }
}
