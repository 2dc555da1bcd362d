/*
 * Gives each point-exchange row 8dp on the left and right and 4dp above and below, so adjacent
 * rows sit 8dp apart; at density 2.0 that is 16px and 8px.
 */
package com.torlanix.module.coupon.ui.point

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the point-exchange rows apart (8dp around each). */
class CouponPointExchangeListDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (8 * view.resources.displayMetrics.density).toInt()
        outRect.set(space, space / 2, space, space / 2)
    }
}
