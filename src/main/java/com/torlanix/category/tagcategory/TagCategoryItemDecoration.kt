package com.torlanix.category.tagcategory

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.SalePageListMode

/** The spacing around tag list rows: [spacingRes] on every side, for any list mode. */
class TagCategoryItemDecoration : RecyclerView.ItemDecoration() {
    private var listMode = SalePageListMode.GRID
    @DimenRes
    private var spacingRes = 0

    fun setListMode(mode: SalePageListMode) {
        listMode = mode
    }

    fun setSpacingRes(@DimenRes res: Int) {
        spacingRes = res
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = if (spacingRes == 0) 0 else parent.resources.getDimensionPixelSize(spacingRes)
        // The list layout draws rows edge to edge, with space only between them.
        if (listMode == SalePageListMode.LIST) outRect.set(0, 0, 0, space) else outRect.set(space, space, space, space)
    }
}
