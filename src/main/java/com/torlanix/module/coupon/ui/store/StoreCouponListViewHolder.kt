/*
 * Holds the row views of the store coupon list, and only NormalViewHolder fills its row: it binds
 * a PhpCouponItem's title, store and a formatted date, and forwards taps to the adapter's
 * listener. The section, show-more and unknown holders keep the base bind, so their layouts show
 * as inflated. The caller passes an ImageLoader and a position to every bind, but none of the
 * shown holders reads them.
 */
package com.torlanix.module.coupon.ui.store

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The store coupon list's rows. */
sealed class StoreCouponListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Does nothing by default, so a holder that does not override it leaves its row exactly as
     * inflated.
     */
    open fun bind(item: PhpCouponItem?, imageLoader: ImageLoader, position: Int) {}

    /** A coupon: title, store and period (collect-by for the shop's list, type 0; use-by for the member's, type 1). */
    class NormalViewHolder(view: View, private val listener: StoreCouponListAdapter.CouponListItemClick?, private val type: Int) :
        StoreCouponListViewHolder(view) {
        override fun bind(item: PhpCouponItem?, imageLoader: ImageLoader, position: Int) {
            // A null item returns at once, so the row keeps whatever text and click listener it
            // had before.
            item ?: return
            // A new formatter is made on each bind and uses the device locale, giving
            // year/month/day with the month and day zero-padded.
            val date = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            itemView.findViewById<TextView>(R.id.store_coupon_title).text = item.content.title ?: ""
            itemView.findViewById<TextView>(R.id.store_coupon_store).text = item.coupon.store ?: ""
            // Any type other than 1 takes the collect-by branch, which reads the item's end_date
            // instead of the coupon's use_end_date; Date treats both as epoch milliseconds.
            itemView.findViewById<TextView>(R.id.store_coupon_period).text = if (type == 1) {
                itemView.context.getString(R.string.coupon_use_until, date.format(Date(item.coupon.use_end_date)))
            } else {
                itemView.context.getString(R.string.store_coupon_collect_until, date.format(Date(item.end_date)))
            }
            // Each bind replaces the listener, so a recycled row reports the item it shows now.
            itemView.setOnClickListener { listener?.onItemClick(item) }
        }
    }

    class CouponSectionViewHolder(view: View) : StoreCouponListViewHolder(view)
    class CouponShowMoreViewHolder(view: View) : StoreCouponListViewHolder(view)
    class UnknownCouponViewHolder(view: View) : StoreCouponListViewHolder(view)
}
