/*
 * Shows the reward gift list that setData supplies: a GiftTopItem header binds the activity title
 * and its dated text, and each GiftDetailItem binds its name and points, dimmed when the member
 * cannot afford it. Both kinds share one layout and one holder, and a tap on any row calls that
 * item's onDetailClick.
 */
package com.torlanix.reward.giftdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.reward.model.GiftDetailItem
import com.torlanix.reward.model.GiftTopItem

/** The activity header and its gifts; a gift the member cannot afford yet is greyed. */
class RewardPointGiftAdapter : RecyclerView.Adapter<RewardPointGiftAdapter.Holder>() {
    private var items: List<GiftRewardPointItem> = emptyList()

    fun setData(list: List<GiftRewardPointItem>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.reward_gift_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is GiftTopItem -> {
                holder.title.text = item.activityTitle
                // listOfNotNull drops a null article or notice, but the two date lines always
                // appear; with only a notice, the text is the take date, the exchange date and the
                // notice on three lines.
                holder.detail.text = listOfNotNull(
                    item.activityArticle,
                    context.getString(R.string.reward_take_date, item.takeDate),
                    context.getString(R.string.reward_exchange_date, item.exchangeDate),
                    item.notice,
                ).joinToString("\n")
                // Alpha is set on every bind because holders are recycled; without this, a header
                // reusing a greyed gift's view would stay at half opacity.
                holder.itemView.alpha = 1f
                holder.itemView.setOnClickListener { item.onDetailClick() }
            }
            is GiftDetailItem -> {
                holder.title.text = item.name
                holder.detail.text = context.getString(R.string.reward_gift_point, item.point.toString())
                holder.itemView.alpha = if (item.isEnough) 1f else 0.5f
                holder.itemView.setOnClickListener { item.onDetailClick() }
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.reward_gift_title)
        val detail: TextView = view.findViewById(R.id.reward_gift_detail)
    }
}
