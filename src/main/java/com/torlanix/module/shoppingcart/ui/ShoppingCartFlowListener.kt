package com.torlanix.module.shoppingcart.ui

/** The steps of the native cart's flow that its pages ask the host activity for. */
interface ShoppingCartFlowListener {
    /** Loads the cart and its checkout settings again (or asks a logged-out member to log in). */
    fun refreshCart()

    /** Goes back to the cart preview. */
    fun backToPreview()

    /** Reloads and returns to the existing check-sale-page. */
    fun reloadCheckSalePage(errMsg: String?)

    /** Returns to the check-sale-page flagged that the cart has no room left. */
    fun showCheckSalePageWithNoSpace(errMsg: String?)
}
