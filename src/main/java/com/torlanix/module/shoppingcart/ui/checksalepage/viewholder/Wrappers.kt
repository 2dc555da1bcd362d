package com.torlanix.module.shoppingcart.ui.checksalepage.viewholder

import android.content.Context
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.core.model.shoppingcart.v4.SalePageList

/** A gift-coupon (redeemed) item row. */
class SalePageGiftCouponItemWrapper(private val salePage: SalePageList) : IShoppingCartWrapper {
    fun getSalePage(): SalePageList = salePage
    override fun getViewType() = 20
}

/** A gift-coupon item row that cannot ship with the chosen shipping type. */
class UnMappingSalePageGiftCouponItemWrapper(private val salePage: SalePageList) : IShoppingCartWrapper {
    fun getSalePageItem(): SalePageList = salePage
    override fun getViewType() = 21
}

/** The add-on (buy extra) row. */
class BuyExtraWrapper(val context: Context?) : IShoppingCartWrapper {
    override fun getViewType() = 14
}

/** The row of add-ons unlocked by reaching an amount. */
class ThresholdBuyExtraWrapper(val context: Context?) : IShoppingCartWrapper {
    override fun getViewType() = 15
}
