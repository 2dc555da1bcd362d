package com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper

import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.core.model.shoppingcart.v4.SalePageList

// The sale page rows of the cart list; the numbers are their view types.

/** A line that can be bought. */
class SalePageItemWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 3
}

/** A sold-out line. */
class SoldOutSalePageWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 4
}

/** A line that cannot ship with the chosen shipping type. */
class UnMappingSalePageItemWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 7
}

/** An add-on line whose purchase condition is no longer met. */
class UnPurchaseExtraSalePageWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 17
}

/** A points-priced line the member has not enough points for. */
class InsufficientPointsSalePageWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 25
}

/** A regular-order line with no delivery period left to check out. */
class NoAvailableCheckoutPeriodSalePageWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 27
}

/** A line that cannot ship to the chosen overseas area. */
class UnMappingOverseaSalePageItemWrapper(salePage: SalePageList, shopId: Int) : BaseShoppingCartSalePageWrapper(salePage, shopId) {
    override fun getViewType() = 28
}
