/*
 * Binds a search-page section header whose title and clear button depend on an integer code
 * carried by the wrapper.
 */
package com.torlanix.search.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.HeaderWrapper

internal class HeaderViewHolder(v: View) : SearchPageViewHolder<HeaderWrapper?>(v) {
    private val titleView: TextView = v.findViewById(R.id.search_header_title)

    private val clearHistoryView: TextView = v.findViewById(R.id.clear_history)

    private var clearHistoryListener: SearchPageAdapter.OnClearSearchHistoryClickListener? = null

    override fun bindData(data: HeaderWrapper?, position: Int) {

        // A null wrapper or any code other than 101 or 102 leaves the title and button exactly as
        // the previous bind left them.
        when (data?.data) {
            // search history header
            101 -> {
                bindSearchHistory(data)
            }

            // popular keywords header
            102 -> {
                bindPopularKeywords()
            }

            else -> {
                // no-op
            }
        }
    }

    private fun bindSearchHistory(data: HeaderWrapper?) {
        titleView.text = itemView.context.getString(R.string.search_history)

        if (data?.shouldShowClearButton() == true) {
            clearHistoryView.visibility = View.VISIBLE
            // The listener is read at click time, so setClearSearchHistoryClickListener may be
            // called after binding. With no listener set, the tap does nothing.
            clearHistoryView.setOnClickListener {
                clearHistoryListener?.onClearHistoryClick()
            }
        } else {
            clearHistoryView.visibility = View.GONE
        }
    }

    private fun bindPopularKeywords() {
        titleView.text = itemView.context.getString(R.string.popular_keywords)
        // Popular keywords never offer clearing, so the button is hidden to undo a previous
        // history bind on a recycled holder.
        clearHistoryView.visibility = View.GONE
    }

    fun setClearSearchHistoryClickListener(listener: SearchPageAdapter.OnClearSearchHistoryClickListener) {
        this.clearHistoryListener = listener
    }
}
