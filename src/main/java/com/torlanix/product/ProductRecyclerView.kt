package com.torlanix.product

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.product.firstscreen.ProductFirstScreenAdapter

/**
 * The first screen's list. It keeps its scroll offset from the top ([computedScrollY]) and the
 * pager row's last measured height ([viewPagerCacheHeight]), and tells its listeners of each scroll.
 */
class ProductRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    /** Hears a scroll: the list, its offset from the top and the change of this scroll. */
    fun interface OnScrolledListener {
        fun onScrolled(recyclerView: RecyclerView, offsetY: Int, delta: Int)
    }

    var computedScrollY = 0
    var viewPagerCacheHeight = 0
    private val scrolledListeners = ArrayList<OnScrolledListener>()

    fun addOnScrolledListener(listener: OnScrolledListener) {
        scrolledListeners.add(listener)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        computedScrollY = maxOf(0, computedScrollY + dy)
        scrolledListeners.forEach { it.onScrolled(this, computedScrollY, dy) }
    }
}

/** Gives each first-screen row the spacing it was added with. */
class ProductDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spacing = (parent.adapter as? ProductFirstScreenAdapter)?.spacingOf(position) ?: return
        outRect.set(spacing.left, spacing.top, spacing.right, 0)
    }
}
