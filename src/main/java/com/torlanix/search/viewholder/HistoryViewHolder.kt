/*
 * Shows one past search query and reports taps on it, with the position stored at bind time, to
 * the adapter's listener.
 */
package com.torlanix.search.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.HistoryWrapper

internal class HistoryViewHolder(
    v: View,
    private val listener: SearchPageAdapter.SearchPageViewHolderClickListener?,
) :
    SearchPageViewHolder<HistoryWrapper?>(v), View.OnClickListener {

    private val titleView: TextView = v.findViewById(R.id.search_history_title)

    private var item: HistoryWrapper? = null

    private var position: Int = 0

    init {
        v.setOnClickListener(this)
    }

    /**
     * Item and position are cached so the click handler set once in init can report them. A null
     * wrapper or null text shows an empty title.
     */
    override fun bindData(data: HistoryWrapper?, position: Int) {
        this.item = data
        this.position = position
        titleView.text = data?.data ?: ""
    }

    override fun onClick(v: View) {
        // Taps before any non-null bind, or with no listener, are ignored.
        item?.let { listener?.onItemClick(it, position) }
    }

}
