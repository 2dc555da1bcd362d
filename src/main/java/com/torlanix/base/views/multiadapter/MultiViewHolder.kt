/*
 * Base view holder for a RecyclerView adapter with several item types: subclasses bind an element
 * of type T, and one item-view click listener reports the holder's position to a replaceable
 * callback.
 */
package com.torlanix.base.views.multiadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class MultiViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun interface OnViewHolderClickListener {
        fun onItemClick(position: Int)
    }

    private var clickListener: OnViewHolderClickListener? = null

    init {
        itemView.setOnClickListener {
            // Position is read at click time rather than at bind time, so it reflects later moves;
            // it can be RecyclerView.NO_POSITION while the holder is detached.
            clickListener?.onItemClick(absoluteAdapterPosition)
        }
    }

    fun setClickListener(onItemClickListener: OnViewHolderClickListener?) {
        clickListener = onItemClickListener
    }

    abstract fun bind2(element: T, position: Int)
}
