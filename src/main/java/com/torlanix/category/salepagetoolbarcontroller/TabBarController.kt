package com.torlanix.category.salepagetoolbarcontroller

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Slides the list's tab bar ([tabBar], [height] px tall) out of sight while the list scrolls down
 * and back while it scrolls up; [minOffset] px of it stay visible.
 */
class TabBarController(private val tabBar: View, private val height: Int, private val minOffset: Int) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val hidden = -(height - minOffset).toFloat()
        tabBar.translationY = (tabBar.translationY - dy).coerceIn(hidden, 0f)
    }
}
