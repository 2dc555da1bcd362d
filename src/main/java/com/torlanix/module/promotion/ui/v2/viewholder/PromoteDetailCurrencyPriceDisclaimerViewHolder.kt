/*
 * Holds the view for a currency price disclaimer row in the promotion detail list; binding changes
 * nothing, so the row shows its layout as inflated.
 */
package com.torlanix.module.promotion.ui.v2.viewholder

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteCurrencyPriceDisclaimerWrapper

@StabilityInferred(parameters = 0)
class PromoteDetailCurrencyPriceDisclaimerViewHolder(itemView: View) :
    IPromoteDetailViewHolder<PromoteCurrencyPriceDisclaimerWrapper>(itemView) {
    override fun bind(wrapper: PromoteCurrencyPriceDisclaimerWrapper, position: Int) {
    }
}
