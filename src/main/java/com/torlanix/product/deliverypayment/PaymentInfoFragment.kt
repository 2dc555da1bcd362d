package com.torlanix.product.deliverypayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlanix.base.router.args.PaymentInfoArg
import com.torlanix.base.router.args.ShippingFeeRuleArg
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.data.model.salepage.FeeRule
import android.content.res.Resources
import com.torlanix.R

/** Explains a pay type (its declaration, with its logo) or lists the banks offering installments. */
class PaymentInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = PaymentInfoArg.fromBundle(requireArguments())
        return infoPage(inflater, args.title, args.content).apply {
            args.imageResId?.let { (getChildAt(0) as TextView).setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
        }
    }
}

/** A delivery way's fee: the fee and the order total from which it is free. */
class ShippingFeeRuleFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = ShippingFeeRuleArg.fromBundle(requireArguments())
        return infoPage(inflater, args.shippingTitle, feeRuleText(resources, args.feeRule))
    }
}

private fun infoPage(inflater: LayoutInflater, title: String, content: String): LinearLayout =
    LinearLayout(inflater.context).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(TextView(context).apply { text = title; textSize = 18f })
        addView(TextView(context).apply { text = content })
    }

/** "Free shipping", or the fee and, when set, the order total from which it is free. */
fun feeRuleText(resources: Resources, feeRule: FeeRule?): String {
    val fee = feeRule?.fee
    if (fee == null || fee.signum() == 0) return resources.getString(R.string.product_delivery_free)
    val text = resources.getString(R.string.product_delivery_fee, PriceFormatHelper.parse(fee).format())
    val threshold = feeRule.freeShippingThreshold ?: return text
    return text + resources.getString(R.string.product_delivery_free_over, PriceFormatHelper.parse(threshold).format())
}
