/*
 * Gives every grid cell 4 dp on each side. At density 2 that is 8 px, so neighbouring cells sit 16
 * px apart.
 */
package com.torlanix.reward.mypoint

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around each cell of the my-points grid. */
class RewardPointDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(space, space, space, space)
    }
}
