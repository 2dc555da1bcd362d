/*
 * Builds and shows an AlertDialog after a coupon exchange. It picks one of two button sets
 * according to whether ECouponUtils.isGiftCoupon accepts the coupon's discountTypeDef. Both
 * behaviours are supplied up front, but each show wires buttons to only one of them.
 */
package com.torlanix.module.coupon.ui.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.ecoupon.helper.ECouponUtils
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon

/**
 * Tells the member an exchange worked. A gift coupon shows its serial and offers my coupons, the
 * cart and its detail; another coupon offers my coupons or going on exchanging.
 */
class ExchangeCouponSuccessDialog(
    private val context: Context,
    private val coupon: Coupon,
    private val normalBehavior: NormalCouponBehavior,
    private val giftBehavior: GiftCouponBehavior,
) {
    interface NormalCouponBehavior {
        fun onMyCouponClick()
        fun onContinueClick()
    }

    /**
     * message becomes the dialog body, and the three actions map to the positive, negative and
     * neutral buttons in that order.
     */
    interface GiftCouponBehavior {
        val message: String
        fun onMyCouponClick()
        fun onShoppingCartClick()
        fun onCouponDetailClick()
    }

    fun show() {
        val builder = AlertDialog.Builder(context).setTitle(R.string.coupon_exchange_success_title)
        // The choice is made again on every show from the coupon's discountTypeDef.
        if (ECouponUtils.isGiftCoupon(coupon.discountTypeDef)) {
            builder.setMessage(giftBehavior.message)
                .setPositiveButton(R.string.coupon_exchange_success_my_coupon) { _, _ -> giftBehavior.onMyCouponClick() }
                .setNegativeButton(R.string.coupon_exchange_success_cart) { _, _ -> giftBehavior.onShoppingCartClick() }
                .setNeutralButton(R.string.coupon_exchange_success_detail) { _, _ -> giftBehavior.onCouponDetailClick() }
        } else {
            // The coupon's name fills the format argument of the success message string.
            builder.setMessage(context.getString(R.string.coupon_exchange_success_message, coupon.name))
                .setPositiveButton(R.string.coupon_exchange_success_my_coupon) { _, _ -> normalBehavior.onMyCouponClick() }
                .setNegativeButton(R.string.coupon_exchange_success_continue) { _, _ -> normalBehavior.onContinueClick() }
        }
        // Each call builds a new dialog, and a button tap runs its callback through the listener
        // wired above.
        builder.show()
    }
}
