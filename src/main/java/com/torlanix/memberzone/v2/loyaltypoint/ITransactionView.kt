package com.torlanix.memberzone.v2.loyaltypoint

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the transaction list. */
abstract class ITransactionView(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(transaction: TransactionInfoWrapper)
}
