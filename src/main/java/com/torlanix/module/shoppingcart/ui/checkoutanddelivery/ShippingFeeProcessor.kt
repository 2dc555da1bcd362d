/*
 * Decides how shipping cost is shown. A positive fee is formatted as a price, and zero or less
 * shows the free-shipping string. A delivery type counts as free shipping only when it has no
 * shipping coupon discount and its fee type is Free, its OverPrice threshold is reached, or its
 * total fee is zero.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import android.content.Context

import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.model.shoppingcart.v4.DeliveryType
import com.torlanix.data.model.shoppingcart.v4.FeeTypeDef
import com.torlanix.module.shoppingcart.R

import java.math.BigDecimal

object ShippingFeeProcessor {

    /**
     * BigDecimal compares by value, not scale, so a fee of 0.00 is not above ZERO and shows the
     * free text.
     */
    fun formatShippingFee(context: Context, fee: BigDecimal): CharSequence = if (fee > BigDecimal.ZERO) {
        PriceFormatHelper.parse(fee).format().toString()
    } else {
        context.getString(R.string.shoppingcart_free_shipping_fee)
    }

    fun DeliveryType.isFreeShipping(): Boolean {
        val feeTypeDef = FeeTypeDef.from(this.feeTypeDef)
        val isReachFreeFee = this.isReachFreeFee

        // Compared as Float, so a discount that converts to 0f counts as no discount.
        val isNotShippingCouponDiscount = this.shippingCouponDiscount.toFloat() == 0f
        val isFreeShipping = feeTypeDef == FeeTypeDef.Free
        val isOverPriceWithReachFreeFee = feeTypeDef == FeeTypeDef.OverPrice && isReachFreeFee
        val isTotalFeeIsZeroFloat = this.totalFee.toFloat() == 0f

        // Any nonzero shipping coupon discount makes this false, even when the fee type is Free.
        return isNotShippingCouponDiscount && (isFreeShipping || isOverPriceWithReachFreeFee || isTotalFeeIsZeroFloat)
    }
}
