/*
 * Fills one transaction row from a TransactionInfoWrapper each time the adapter binds it. It
 * formats the date, points and expiry and decides whether the row opens an order.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.utils.LoyaltyPointFormatter
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import java.math.BigDecimal

/**
 * One transaction: date, kind, description and signed points. An order with a linked detail opens
 * it through [clickListener].
 */
class TransactionViewHolder(
    itemView: View,
    private val clickListener: MemberLoyaltyPointView.TransactionViewClickListener?,
) : ITransactionView(itemView) {
    private val dateText: TextView = itemView.findViewById(R.id.transaction_date)
    private val typeText: TextView = itemView.findViewById(R.id.transaction_type)
    private val descriptionText: TextView = itemView.findViewById(R.id.transaction_description)
    private val pointText: TextView = itemView.findViewById(R.id.transaction_point)
    private val expireText: TextView = itemView.findViewById(R.id.transaction_expire_date)

    override fun bind(transaction: TransactionInfoWrapper) {
        val context = itemView.context
        dateText.text = transaction.date?.let { DateTimeFormatter.format(it.timeLong) }
        typeText.text = transaction.displayForOccurType
        // Null and empty parts are dropped. Order id "A1" with no description and empty occur info
        // gives just "A1".
        descriptionText.text = listOfNotNull(transaction.displayForOrderId, transaction.description, transaction.displayForOccurInfo)
            .filter { it.isNotEmpty() }.joinToString("\n")
        val points = transaction.points ?: BigDecimal.ZERO
        // Only a positive amount gets a "+". Zero, a missing amount (read as zero) and negatives
        // are shown as the formatter writes them.
        pointText.text = (if (points.signum() > 0) "+" else "") + LoyaltyPointFormatter.format(points)
        val expire = transaction.expireDateTime
        // Both the flag and a date are needed; if either is missing, the line is hidden.
        if (transaction.showExpireDateTime && expire != null) {
            expireText.visibility = View.VISIBLE
            expireText.text = context.getString(R.string.member_loyalty_point_expire_date, DateTimeFormatter.format(expire.timeLong).toString())
        } else {
            expireText.visibility = View.GONE
        }
        if (transaction.occurType == OccurTypeEnum.Transaction) {
            itemView.setOnClickListener { clickListener?.onTransactionClick(transaction.displayForOrderId) }
        } else {
            // A recycled row may still carry the previous row's listener, so it is cleared and
            // clickability is reset. The other branch turns clickability back on through
            // setOnClickListener.
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        }
    }
}
