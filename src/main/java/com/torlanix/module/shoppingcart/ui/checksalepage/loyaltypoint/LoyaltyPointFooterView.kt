/*
 * A LinearLayout holding one CheckBox whose label shows the usable and member points from a
 * LoyaltyPointFooterDataWrapper. setData binds the data. When the user ticks or unticks the box,
 * the callback from setOnDataChanged gets (used, memberPoints, usablePoints) from the data last
 * bound. An optional divider's visibility follows the footer's own.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage.loyaltypoint

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import java.math.BigDecimal

/** The cart footer's loyalty points: a switch to use the points usable on this cart, with its divider. */
class LoyaltyPointFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val check = CheckBox(context).also { addView(it) }
    private var divider: View? = null
    private var data = LoyaltyPointFooterDataWrapper()
    private var onDataChanged: ((Boolean, BigDecimal, BigDecimal) -> Unit)? = null
    /**
     * While this is true, check-state changes made by setData do not reach onDataChanged, so only
     * user taps report a change.
     */
    private var binding = false

    init {
        check.setOnCheckedChangeListener { _, used -> if (!binding) onDataChanged?.invoke(used, data.memberPoints, data.usablePoints) }
    }

    fun setDividerView(divider: View?) {
        this.divider = divider
    }

    /** Shown only when the member has points usable on this cart. */
    fun setData(data: LoyaltyPointFooterDataWrapper) {
        this.data = data
        // Format arguments go usable points first, then member points, matching the string
        // resource's placeholders.
        check.text = context.getString(com.torlanix.module.shoppingcart.R.string.shoppingcart_loyalty_point_use, data.usablePoints, data.memberPoints)
        binding = true
        check.isChecked = data.isUsed
        binding = false
        // signum above zero is required: usable points of 0 or less hide the footer and its
        // divider, and 0.5 shows them.
        setShown(data.usablePoints.signum() > 0)
    }

    fun setOnDataChanged(onDataChanged: (Boolean, BigDecimal, BigDecimal) -> Unit) {
        this.onDataChanged = onDataChanged
    }

    fun hide() = setShown(false)

    private fun setShown(shown: Boolean) {
        visibility = if (shown) View.VISIBLE else View.GONE
        // The divider mirrors the footer as VISIBLE or GONE. A divider set after the last setShown
        // keeps its own visibility until the next setData or hide.
        divider?.visibility = visibility
    }
}
