/*
 * Gives each sale-page row after the headers an 8 dp gap, a full gap at the outer edges and half a
 * gap between the columns, while header rows get none.
 */
package com.torlanix.module.promotion.ui.v2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the two-column sale-page grid that follows the [headerCount] full-width header rows. */
class PromoteItemDecorator : RecyclerView.ItemDecoration() {
    private var headerCount = 0

    fun setHeaderCount(count: Int) {
        headerCount = count
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < headerCount || position == RecyclerView.NO_POSITION) return
        val space = (8 * view.resources.displayMetrics.density).toInt()
        // With density 2 and headerCount 3, position 3 gets left 16, top 16 and right 8, and
        // position 4 gets left 8 and right 16.
        val left = (position - headerCount) % 2 == 0
        outRect.set(if (left) space else space / 2, space, if (left) space / 2 else space, 0)
    }
}
