package com.torlanix.module.coupon.ui.store

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the store coupon rows: a gap under each row but the last of [setItemCount] rows. */
class StoreCouponListDecoration : RecyclerView.ItemDecoration() {
    private var itemCount = 0

    fun setItemCount(count: Int) {
        itemCount = count
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val gap = (8 * view.resources.displayMetrics.density).toInt()
        outRect.set(0, 0, 0, if (position in 0 until itemCount - 1) gap else 0)
    }
}
