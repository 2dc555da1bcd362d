package com.torlanix.module.shoppingcart.ui.checksalepage

import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper

/** The row under the cart lines that opens the e-coupon selector. */
class ShoppingCartCouponWrapper : IShoppingCartWrapper {
    override fun getViewType() = VIEW_TYPE

    companion object {
        const val VIEW_TYPE = 31
    }
}

/** The row of a reached gift promotion ([title]) that opens its gift selector; [chosenGift] once one is chosen. */
class ShoppingCartGiftWrapper(val promotionId: Int, val title: String, val chosenGift: String?) : IShoppingCartWrapper {
    override fun getViewType() = VIEW_TYPE

    companion object {
        const val VIEW_TYPE = 32
    }
}
