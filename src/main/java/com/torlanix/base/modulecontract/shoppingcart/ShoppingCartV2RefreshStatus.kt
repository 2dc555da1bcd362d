package com.torlanix.base.modulecontract.shoppingcart

/** Set when something changed the cart outside the web cart (V2), which then refreshes once on resume. */
object ShoppingCartV2RefreshStatus {
    @Volatile
    private var needRefresh = false

    @JvmStatic
    fun setNeedRefresh(isNeedShoppingCartRefresh: Boolean) {
        needRefresh = isNeedShoppingCartRefresh
    }

    @JvmStatic
    fun isNeedRefresh(): Boolean = needRefresh
}
