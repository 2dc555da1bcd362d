package com.torlanix.base.modulecontract.shoppingcart

import com.torlanix.core.model.shoppingcart.v4.SalePageList
import java.math.BigDecimal

/** One row of the cart list; the view type picks the row layout, the top margin spaces it from the row above. */
interface IShoppingCartWrapper {
    fun getViewType(): Int
    fun getTopMargin(): Int = 0
}

/** A cart row that shows one sale page (SKU line) of the cart. */
abstract class BaseShoppingCartSalePageWrapper(val salePage: SalePageList, private val shopId: Int) : IShoppingCartWrapper {
    /** The quantity shown in the row; it can differ from the cart's until the server confirms a change. */
    private var qty: Int = salePage.qty

    fun getSalePageId(): Int = salePage.salePageId
    fun getSkuId(): Int = salePage.saleProductSKUId
    fun getSelectedSkuId(): Int = salePage.saleProductSKUId
    fun getTitle(): String = salePage.title
    fun getPrice(): BigDecimal? = salePage.price
    fun getSkuName(): String = salePage.title
    fun getCategoryName(): String? = null
    fun getSalePageKind(): String? = null
    fun getShopId(): Int = shopId
    fun getQty(): Int = qty
    fun setQty(qty: Int) { this.qty = qty }
    /** The quantity sent to the server for this line. */
    fun getPurchaseQty(): Int = qty
}
