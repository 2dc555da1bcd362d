package com.torlanix.module.shoppingcart.ui.checksalepage

import android.content.Context
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.module.shoppingcart.R

/** The totals row under the cart lines: subtotal, discount, shipping fee and total, as the server computed them. */
class ShoppingCartTotalWrapper(private val data: ShoppingCartData) : IShoppingCartWrapper {
    override fun getViewType() = VIEW_TYPE

    fun getText(context: Context): String = context.getString(
        R.string.shoppingcart_total_format,
        PriceFormatHelper.parse(data.subTotalPayment).format(),
        // The server gives the discount as a negative amount; the row names it a discount, so it shows without the sign.
        PriceFormatHelper.parse(data.totalDiscount?.abs()).format(),
        PriceFormatHelper.parse(data.totalFee).format(),
        PriceFormatHelper.parse(data.totalPayment).format(),
    )

    companion object {
        const val VIEW_TYPE = 30
    }
}
