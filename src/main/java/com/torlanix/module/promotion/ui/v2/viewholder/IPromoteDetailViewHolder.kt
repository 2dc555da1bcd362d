package com.torlanix.module.promotion.ui.v2.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the legacy (v2) promotion detail list, bound to its wrapper. */
abstract class IPromoteDetailViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(wrapper: T, position: Int)
}
