/*
 * Carries a delivery way's title and fee rule to the shipping-fee page in a Bundle: toBundle
 * writes both under the private keys below, and fromBundle reads them back.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.data.model.salepage.FeeRule
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** Arguments of com.torlanix.product.deliverypayment.ShippingFeeRuleFragment: a delivery way and its fee. */
data class ShippingFeeRuleArg(
    val shippingTitle: String,
    val feeRule: FeeRule?,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString(TITLE, shippingTitle)
        putSerializable(FEE_RULE, feeRule)
    }

    companion object {
        private const val TITLE = "shippingTitle"
        private const val FEE_RULE = "feeRule"

        /**
         * A missing title comes back as an empty string, and a missing or non-FeeRule value comes
         * back as null.
         */
        @JvmStatic
        fun fromBundle(args: Bundle): ShippingFeeRuleArg =
            @Suppress("DEPRECATION")
            ShippingFeeRuleArg(args.getString(TITLE).orEmpty(), args.getSerializable(FEE_RULE) as? FeeRule)
    }
}
