package com.torlanix.module.shoppingcart.ui.checksalepage

import android.view.View
import android.widget.TextView
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4

/** The bar above the cart list: shows the shipping hint of the cart (e.g. how much more for free shipping). */
class ShoppingCartTopBarV2 {
    private var container: View? = null
    private var text: TextView? = null

    fun bindViews(container: View, text: TextView) {
        this.container = container
        this.text = text
    }

    fun update(shoppingCartV4: ShoppingCartV4) {
        val hint = shoppingCartV4.shoppingCartData?.selectedCheckoutShippingTypeGroup?.deliveryTypeList
            ?.firstOrNull { it.isSelected }?.hint
        text?.text = hint
        container?.visibility = if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
