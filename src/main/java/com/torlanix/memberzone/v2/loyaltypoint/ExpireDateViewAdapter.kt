/*
 * Binds a list of point entries to rows showing the points and their expiry wording.
 * setPointInfoList swaps in the list that getItemCount and onBindViewHolder read.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.utils.LoyaltyPointFormatter
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.data.model.memberzone.LoyaltyPointInfo

/** The valid points, one row per expiry date. */
class ExpireDateViewAdapter : RecyclerView.Adapter<ExpireDateViewAdapter.Holder>() {
    private var pointInfoList: List<LoyaltyPointInfo> = emptyList()

    fun setPointInfoList(list: List<LoyaltyPointInfo>) {
        pointInfoList = list
    }

    override fun getItemCount() = pointInfoList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.member_loyalty_point_expire_date_item, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = pointInfoList[position]
        val context = holder.itemView.context
        holder.point.text = LoyaltyPointFormatter.format(info.Point)
        val expire = info.ExpireDateTime
        // A null expiry shows the no-expiry text. An expiry that LoyaltyPointExpireTime treats as
        // no expiry shows permanent validity. Any other shows the formatted date of its timeLong.
        holder.date.text = when {
            expire == null -> context.getString(R.string.member_loyalty_point_no_expire_point)
            LoyaltyPointExpireTime.isNoExpiry(expire) -> context.getString(R.string.member_loyalty_point_permanent_validity)
            else -> context.getString(R.string.member_loyalty_point_expire_date, DateTimeFormatter.format(expire.timeLong).toString())
        }
    }

    /**
     * Looks up the two text views once per holder, not on every bind.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.expire_date_text)
        val point: TextView = view.findViewById(R.id.expire_date_point)
    }
}
