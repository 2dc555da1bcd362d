package com.torlanix.module.infomodule.ui.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the product grid: rows from the start position on get a gap around each card. */
class InfoModuleDecoration : RecyclerView.ItemDecoration() {
    private var startPosition = -1

    fun setStartPosition(position: Int) {
        startPosition = position
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (startPosition >= 0 && position >= startPosition) outRect.set(8, 8, 8, 8)
    }
}
