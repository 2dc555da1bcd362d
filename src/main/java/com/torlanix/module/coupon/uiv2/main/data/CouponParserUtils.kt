package com.torlanix.module.coupon.uiv2.main.data

import android.content.Context
import com.torlanix.module.coupon.R
import java.math.BigDecimal

/** Coupon texts built from a coupon's data. */
class CouponParserUtils(private val context: Context) {
    /** The coupon's threshold: spend at least [limitAmount], or buy that many items when [isLimitByQuantity]; none when zero. */
    fun getLimitationDescription(limitAmount: BigDecimal, isLimitByQuantity: Boolean): String {
        val amount = limitAmount.stripTrailingZeros().toPlainString()
        return when {
            limitAmount.signum() <= 0 -> context.getString(R.string.coupon_limitation_none)
            isLimitByQuantity -> context.getString(R.string.coupon_limitation_quantity, amount)
            else -> context.getString(R.string.coupon_limitation_amount, amount)
        }
    }
}
