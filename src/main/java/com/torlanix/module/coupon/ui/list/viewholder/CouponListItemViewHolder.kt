package com.torlanix.module.coupon.ui.list.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The base of the coupon lists' row holders. */
open class CouponListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
