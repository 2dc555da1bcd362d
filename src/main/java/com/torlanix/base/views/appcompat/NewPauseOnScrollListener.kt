package com.torlanix.base.views.appcompat

import androidx.recyclerview.widget.RecyclerView

/** Passes a list's scroll events on to [listener] (images load in the background, so nothing pauses). */
class NewPauseOnScrollListener @JvmOverloads constructor(
    private val listener: RecyclerView.OnScrollListener? = null,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        listener?.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy)
    }
}
