package com.torlanix.memberzone.v2.loyaltypoint

import android.view.View

/** The end of the list ("no more transactions"); its text is in the layout. */
class TransactionFooterViewHolder(itemView: View) : ITransactionView(itemView) {
    override fun bind(transaction: TransactionInfoWrapper) = Unit
}
