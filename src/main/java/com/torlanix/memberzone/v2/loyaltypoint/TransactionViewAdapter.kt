/*
 * Renders the loyalty-point transaction list: every position except the last becomes a
 * TransactionViewHolder wired to the click listener, and the last becomes a footer row. It keeps
 * the caller's list by reference, so the caller must notify it after changing that list.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R

class TransactionViewAdapter : RecyclerView.Adapter<ITransactionView>() {
    private var transactions: List<TransactionInfoWrapper> = ArrayList()
    /**
     * Handed to each normal holder when it is created, so it should be set before rows are
     * inflated; holders already created keep the earlier value.
     */
    private var clickListener: MemberLoyaltyPointView.TransactionViewClickListener? = null

    override fun onBindViewHolder(holder: ITransactionView, position: Int) {
        holder.bind(transactions[position])
        holder.isRecyclable
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ITransactionView {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than normal is inflated as the footer layout.
        return when (viewType) {
            VIEW_TYPE_NORMAL ->
                TransactionViewHolder(
                    inflater.inflate(
                        R.layout.member_loyalty_point_transaction_viewholder,
                        parent, false
                    ),
                    clickListener
                )

            else ->
                TransactionFooterViewHolder(
                    inflater.inflate(
                        R.layout.member_loyalty_point_transaction_footer,
                        parent, false
                    )
                )
        }
    }

    fun setClickListener(listener: MemberLoyaltyPointView.TransactionViewClickListener?) {
        clickListener = listener
    }

    /**
     * Stores the given list itself, with no copy, so later changes by the caller show up here.
     */
    fun setTransactions(transactions: List<TransactionInfoWrapper>) {
        this.transactions = transactions
    }

    override fun getItemCount(): Int = transactions.size

    // The last item is always the footer
    override fun getItemViewType(position: Int): Int =
        when {
            // Only the final position gets the footer type, e.g. with 5 items, positions 0 to 3
            // are normal and position 4 is the footer.
            position < itemCount - 1 -> VIEW_TYPE_NORMAL
            else -> VIEW_TYPE_FOOTER
        }

    companion object {
        private const val VIEW_TYPE_NORMAL = 0
        private const val VIEW_TYPE_FOOTER = 1
    }
}
