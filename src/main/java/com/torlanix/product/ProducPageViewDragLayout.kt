package com.torlanix.product

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the product page's two screens (first: images, price, SKU; second: the web content) one
 * above the other and shows one at a time; pulling up moves to the second.
 */
class ProducPageViewDragLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var listener: ((Int) -> Unit)? = null

    /** 0 for the first screen, 1 for the second. */
    var currentPageIndex = 0
        private set

    fun setOnScreenSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        show(0)
    }

    private fun show(index: Int) {
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == index) View.VISIBLE else View.GONE
        if (currentPageIndex != index) {
            currentPageIndex = index
            listener?.invoke(index)
        }
    }

    fun scrollToFirstScreen() = show(0)

    fun scrollToSecondScreen() = show(1)

    fun resetScreen() = show(0)
}
