/*
 * Shows one action button stacked over a loading spinner. The caller first wires the take action
 * and swaps in the spinner while taking runs. It then rebinds the button as the use action or
 * disables it. Each setter overwrites the button's text and enabled state, so the last call
 * decides what a tap does.
 */
package com.torlanix.module.coupon.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.R

/** The shop coupon detail's bottom action: take the coupon, then use it; a spinner while taking. */
class ShopCouponDetailBottomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val button: Button
    private val loading: ProgressBar

    init {
        LayoutInflater.from(context).inflate(R.layout.shop_coupon_detail_bottom_button, this, true)
        button = findViewById(R.id.shop_coupon_detail_action)
        loading = findViewById(R.id.shop_coupon_detail_action_loading)
        // The color is applied once, at creation; the setters below change only text, state and
        // listener.
        CmsColor.getInstance().applyButtonColor(button)
    }

    fun setTakeClickListener(listener: OnClickListener) {
        button.setText(R.string.detail_action_collect)
        // Re-enabled here, so a button left disabled by an earlier call becomes tappable again.
        button.isEnabled = true
        button.setOnClickListener(listener)
    }

    /** The taken coupon's use action. */
    fun setupUseButton(item: PhpCouponItem, onUse: () -> Unit) {
        button.setText(if (item.coupon.isUsed) R.string.detail_action_used else R.string.detail_action_use)
        // A used coupon keeps this listener, but the disabled state blocks taps.
        button.isEnabled = !item.coupon.isUsed
        button.setOnClickListener { onUse() }
    }

    /** A used coupon: no action. */
    fun disable() {
        button.setText(R.string.detail_action_used)
        // The previous click listener stays attached; only the disabled state stops taps.
        button.isEnabled = false
    }

    fun showLoading() {
        // INVISIBLE rather than GONE keeps the button measured, so the frame keeps its size while
        // the spinner shows.
        button.visibility = View.INVISIBLE
        loading.visibility = View.VISIBLE
    }

    fun hideLoading() {
        button.visibility = View.VISIBLE
        loading.visibility = View.GONE
    }
}
