/*
 * Holds the rows of the point-exchange list: a titled separator, an empty row, the my-coupons
 * button and the coupon ticket. The ticket holder keeps the exchange and coupon listeners it is
 * given and reads them only when a click happens, so listeners set after bind still apply.
 */
package com.torlanix.module.coupon.ui.point.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torlanix.base.utils.LoyaltyPointFormatter
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.list.viewholder.CouponListItemViewHolder
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListAdapter
import com.torlanix.module.coupon.ui.point.viewholder.type.PointExchangeCouponTicket
import com.torlanix.module.coupon.ui.view.OnClickCouponListener
import com.torlanix.module.coupon.ui.view.ticket.CouponTicketView
import java.math.BigDecimal

class CouponPointExchangeListSeparatorViewHolder(itemView: View) : CouponListItemViewHolder(itemView) {
    @JvmField
    val title: TextView = itemView.findViewById(R.id.coupon_list_item_separator_title)
}

class CouponPointExchangeListEmptyViewHolder(itemView: View) : CouponListItemViewHolder(itemView)

class CouponPointExchangeListMyCouponBtnViewHolder(itemView: View) : CouponListItemViewHolder(itemView) {
    @JvmField
    val button: Button = itemView.findViewById(R.id.my_coupon_more_button)
}

/** A coupon for points: what it gives, its cost and use period; the button exchanges it, the ticket opens its detail. */
class CouponPointTicketViewHolder(private val ticketView: CouponTicketView) : CouponListItemViewHolder(ticketView) {
    private var exchangeCallBack: CouponPointExchangeListAdapter.OnClickExchangeCallBack? = null
    private var couponListener: OnClickCouponListener? = null

    fun setOnClickExchangeCallBack(callBack: CouponPointExchangeListAdapter.OnClickExchangeCallBack?) {
        exchangeCallBack = callBack
    }

    fun setOnClickCouponListener(listener: OnClickCouponListener?) {
        couponListener = listener
    }

    /**
     * Holders are reused, so every text, the button state and both click handlers are set on each
     * call.
     */
    fun bind(ticket: PointExchangeCouponTicket) {
        val coupon = ticket.coupon
        val context = ticketView.context
        ticketView.title.text = coupon.name
        // A missing cost or end date sets the text to null, which clears any text left over from
        // an earlier row.
        ticketView.subtitle.text = coupon.pointCost?.let {
            context.getString(R.string.coupon_point_exchange_cost, LoyaltyPointFormatter.format(BigDecimal(it)))
        }
        ticketView.period.text = coupon.useEndDate?.let {
            context.getString(R.string.coupon_use_until, DateTimeFormatter.from(it.timeLong).toString())
        }
        ticketView.actionButton.isEnabled = ticket.canExchange
        // The label comes from canExchange first, then a missing cost means invalid, and otherwise
        // there are not enough points; for example, a cost of 300 against a balance of 200 gives
        // the not-enough label.
        ticketView.actionButton.setText(
            when {
                ticket.canExchange -> R.string.coupon_point_exchange_button
                coupon.pointCost == null -> R.string.coupon_list_item_status_invalidate
                else -> R.string.coupon_point_not_enough
            },
        )
        CmsColor.getInstance().applyButtonColor(ticketView.actionButton)
        // A disabled button receives no clicks, so only exchangeable coupons reach the callback.
        ticketView.actionButton.setOnClickListener { exchangeCallBack?.onExchange(coupon) }
        ticketView.setOnClickListener { couponListener?.onClick(coupon) }
    }
}
