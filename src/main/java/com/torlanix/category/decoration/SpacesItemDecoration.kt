package com.torlanix.category.decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.SalePageListMode

/**
 * Spaces between the cards of a sale page list: [setSpace] around each card; in the grid, half of it
 * between the two columns; the outer edges only with [setWillDrawVerticalEdges]. With [setHasHeader]
 * the first row (the header) gets none, and [setTopOffset] goes above the first row of cards.
 */
class SpacesItemDecoration : RecyclerView.ItemDecoration() {
    private var mode = SalePageListMode.GRID
    @DimenRes
    private var spaceRes = 0
    private var drawVerticalEdges = false
    private var hasHeader = false
    private var topOffset = 0

    fun setListMode(mode: SalePageListMode) {
        this.mode = mode
    }

    fun setSpace(@DimenRes spaceRes: Int) {
        this.spaceRes = spaceRes
    }

    fun setWillDrawVerticalEdges(draw: Boolean) {
        drawVerticalEdges = draw
    }

    fun setHasHeader(hasHeader: Boolean) {
        this.hasHeader = hasHeader
    }

    fun setTopOffset(offset: Int?) {
        topOffset = offset ?: 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (spaceRes == 0 || position == RecyclerView.NO_POSITION || (hasHeader && position == 0)) return
        val space = view.resources.getDimensionPixelSize(spaceRes)
        val edge = if (drawVerticalEdges) space else 0
        val firstCard = if (hasHeader) 1 else 0
        val firstRow = if (mode == SalePageListMode.GRID) 2 else 1
        outRect.top = space + if (position - firstCard in 0 until firstRow) topOffset else 0
        if (mode == SalePageListMode.GRID) {
            // The grid's span index gives the column; a full-width row between the cards has both edges.
            val params = view.layoutParams as? GridLayoutManager.LayoutParams
            val fullWidth = params == null || params.spanSize >= 2
            outRect.left = if (fullWidth || params?.spanIndex == 0) edge else space / 2
            outRect.right = if (fullWidth || params?.spanIndex != 0) edge else space / 2
        } else {
            outRect.left = edge
            outRect.right = edge
        }
    }
}
