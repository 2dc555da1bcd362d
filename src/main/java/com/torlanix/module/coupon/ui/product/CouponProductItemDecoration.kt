package com.torlanix.module.coupon.ui.product

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the coupon product grid: a small gap around each product card, none around full-width rows. */
internal class CouponProductItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && parent.adapter?.getItemViewType(position) == 2) {
            val gap = (4 * view.resources.displayMetrics.density).toInt()
            outRect.set(gap, gap, gap, gap)
        }
    }
}
