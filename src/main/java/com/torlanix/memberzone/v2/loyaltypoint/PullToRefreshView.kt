/*
 * Lays a list and an empty text over each other inside one FrameLayout, which is the single child
 * the swipe layout pulls. A subclass decides what a pull reloads.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A page of the loyalty point pager: a list that can be pulled to refresh, or an empty text. */
abstract class PullToRefreshView(context: Context) : SwipeRefreshLayout(context) {
    val recyclerView = RecyclerView(context)
    val emptyView = EmptyView(context)

    init {
        // SwipeRefreshLayout moves one child, so both views share this frame. The empty view is
        // added second, so it draws on top.
        addView(FrameLayout(context).apply {
            addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        })
        emptyView.visibility = View.GONE
        // The spinner keeps turning until stopRefreshing is called, so every onRefresh path must
        // end there, the error path included.
        setOnRefreshListener { onRefresh() }
    }

    abstract fun onRefresh()

    fun stopRefreshing() {
        isRefreshing = false
    }

    fun showEmptyView(isEmpty: Boolean) {
        // After each call exactly one of the two views is visible.
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    class EmptyView(context: Context) : AppCompatTextView(context) {
        init {
            gravity = Gravity.CENTER
        }

        fun setEmptyWording(wording: String) {
            text = wording
        }
    }
}
