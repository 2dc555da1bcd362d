/*
 * Shows a toggle row for expanding or collapsing search history. Its label and chevron reflect the
 * wrapper's boolean flag, which a tap flips locally after notifying the listener.
 */
package com.torlanix.search.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.views.custom.IconTextView
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.MoreWrapper

internal class MoreViewHolder(
    v: View,
    private val listener: SearchPageAdapter.SearchPageViewHolderClickListener?,
) :
    SearchPageViewHolder<MoreWrapper?>(v), View.OnClickListener {

    private val titleView: TextView = v.findViewById(R.id.search_more_title)

    private val arrowIcon: IconTextView = v.findViewById(R.id.icon_arrow)

    private var item: MoreWrapper? = null

    private var position: Int = 0

    init {
        v.setOnClickListener(this)
    }

    override fun bindData(data: MoreWrapper?, position: Int) {
        this.item = data
        this.position = position

        updateViewState()
    }

    /**
     * True shows the less-history label with an up chevron, and false shows more-history with a
     * down chevron. Before any non-null bind, nothing changes.
     */
    private fun updateViewState() {
        item?.let { data ->
            if (data.data) {
                arrowIcon.setText(com.torlanix.module.base.R.string.ico_chevron_up)
                titleView.setText(R.string.search_less_history)
            } else {
                arrowIcon.setText(com.torlanix.module.base.R.string.ico_chevron_down)
                titleView.setText(R.string.search_more_history)
            }
        }
    }

    override fun onClick(v: View) {
        // The listener is notified before the flag flips, so it sees the pre-tap value (false when
        // going from collapsed to expanded). The row then redraws itself without waiting for a
        // rebind.
        item?.let {
            listener?.onItemClick(it, position)
            it.setExpanded(!it.data)
            updateViewState()
        }
    }
}
