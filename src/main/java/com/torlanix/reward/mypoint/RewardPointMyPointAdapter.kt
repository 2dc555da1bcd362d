/*
 * Draws the my-points grid from the RewardPointItem rows that setItems supplies, using each item's
 * type as its view type. Every row is a bare centred TextView. Point rows also get a fixed circle
 * height, an oval background and a click when the item carries an action.
 */
package com.torlanix.reward.mypoint

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.reward.model.PointBottomTextItem
import com.torlanix.reward.model.PointDateInfoItem
import com.torlanix.reward.model.PointNumberItem
import com.torlanix.reward.model.RewardPointItem

/**
 * The my-points grid: the periods, one circle per point (filled when reached, ringed when it has
 * a gift) and the member's total.
 */
class RewardPointMyPointAdapter : RecyclerView.Adapter<RewardPointMyPointAdapter.Holder>() {
    private var items: List<RewardPointItem> = emptyList()

    fun setItems(list: List<RewardPointItem>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.reward_point_circle_size)
        return Holder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            // The width fills the cell. Only view type 1, the point circles, takes the fixed
            // circle size as its height; the date and total rows wrap their text.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (viewType == 1) size else ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val text = holder.text
        val context = text.context
        // The click and background are cleared before each bind so a recycled view keeps no
        // earlier row's click or circle, and a point without an action stays untappable.
        text.setOnClickListener(null)
        text.background = null
        when (val item = items[position]) {
            is PointDateInfoItem -> text.text = context.getString(R.string.reward_take_date, item.takeDate) + "\n" +
                context.getString(R.string.reward_exchange_date, item.exchangeDate)
            is PointBottomTextItem -> text.text = context.getString(R.string.reward_my_point_total, item.myPoint.toString())
            is PointNumberItem -> {
                text.text = item.point.toString()
                val theme = CmsColor.getInstance().getThemeColor()
                text.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // A reached point is filled with the theme colour that CmsColor gives and uses
                    // white text; an unreached one is hollow with dark grey text.
                    setColor(if (item.achieved) theme else Color.TRANSPARENT)
                    // Stroke widths are raw pixels: 6 marks a point with a gift and 2 a plain one.
                    setStroke(if (item.hasGift) 6 else 2, if (item.hasGift) Color.parseColor("#FF8F00") else Color.LTGRAY)
                }
                text.setTextColor(if (item.achieved) Color.WHITE else Color.DKGRAY)
                item.action?.let { action -> text.setOnClickListener { action.run() } }
            }
        }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
