package com.torlanix.module.coupon.ui.view.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.base.utils.countdown.CountdownManager
import com.torlanix.module.coupon.R

/** A coupon ticket: its name, what it gives, its use period and an action button. */
class CouponTicketView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.coupon_ticket_view, this, true)
    }

    val title: TextView = findViewById(R.id.coupon_ticket_title)
    val subtitle: TextView = findViewById(R.id.coupon_ticket_subtitle)
    val period: TextView = findViewById(R.id.coupon_ticket_period)
    val actionButton: Button = findViewById(R.id.coupon_ticket_action)

    /** The list's shared clock (ticket views of the list count down against it). */
    var countdownManager: CountdownManager? = null
}
