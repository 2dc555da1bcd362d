package com.torlanix.module.shoppingcart.ui

import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.BuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.ThresholdBuyExtraComponent

/** What the cart's host screen offers the cart's pages: recomputing the cart on the server, and releasing its calls. */
interface IAbsShoppingCart {
    /** Has the server recompute the held cart; [onError] gets the failing host, the error code and the cause. */
    fun calculateShoppingCart(
        onCalculated: (ShoppingCartV4) -> Unit,
        onError: (ErrorDisplayCodeUtil.Host?, String?, Throwable?) -> Unit,
    )

    /** Cancels the calls still running. */
    fun dispose()

    /** The add-on (buy extra) rows' component; null when the host offers none. */
    fun getBuyExtraComponent(): BuyExtraComponent? = null

    /** The add-on rows unlocked by reaching an amount; null when the host offers none. */
    fun getThresholdBuyExtraComponent(): ThresholdBuyExtraComponent? = null

    /** A cart page stopped: its calls are no longer wanted. */
    fun onShoppingCartStop()
}
