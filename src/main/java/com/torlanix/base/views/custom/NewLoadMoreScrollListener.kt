package com.torlanix.base.views.custom

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks [loadable] for the next page once the list is scrolled near its end: once per list length
 * (again when rows were added), or again after [reset]. [scrollListener] also receives the scroll
 * events.
 */
class NewLoadMoreScrollListener @JvmOverloads constructor(
    private val loadable: Loadable,
    private val scrollListener: RecyclerView.OnScrollListener? = null,
) : RecyclerView.OnScrollListener() {
    /** Pages override onLoadMore or loadMore (the listener calls onLoadMore). */
    interface Loadable {
        fun onLoadMore() = loadMore()

        fun loadMore() {}
    }

    /** The row count when the last page was asked for; -1 when none is pending. */
    private var requestedAtCount = -1

    fun reset() {
        requestedAtCount = -1
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        scrollListener?.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollListener?.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        if (itemCount > 0 && itemCount != requestedAtCount &&
            layoutManager.findLastVisibleItemPosition() >= itemCount - VISIBLE_THRESHOLD
        ) {
            requestedAtCount = itemCount
            loadable.onLoadMore()
        }
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 3
    }
}
