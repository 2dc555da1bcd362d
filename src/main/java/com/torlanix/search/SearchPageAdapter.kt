/*
 * Turns the list of SearchPageWrapper rows into views. Each wrapper kind maps to its own layout,
 * the layout id doubles as the view type, and the view type picks the holder. Holders report taps
 * through the two listener interfaces, and ad holders watch their load status only while attached.
 */
package com.torlanix.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import androidx.lifecycle.LifecycleOwner
import com.torlanix.search.viewholder.GoogleAdManagerAdViewHolder
import com.torlanix.search.viewholder.HeaderViewHolder
import com.torlanix.search.viewholder.HistoryViewHolder
import com.torlanix.search.viewholder.HotSuggestViewHolder
import com.torlanix.search.viewholder.MoreViewHolder
import com.torlanix.search.viewholder.PartNumberHistoryViewHolder
import com.torlanix.search.viewholder.PartNumberViewHolder
import com.torlanix.search.viewholder.SearchPageViewHolder
import com.torlanix.search.wrapper.GoogleAdManagerAdWrapper
import com.torlanix.search.wrapper.HeaderWrapper
import com.torlanix.search.wrapper.HistoryWrapper
import com.torlanix.search.wrapper.HotSuggestWrapper
import com.torlanix.search.wrapper.MoreWrapper
import com.torlanix.search.wrapper.PartNumberHistoryWrapper
import com.torlanix.search.wrapper.PartNumberWrapper
import com.torlanix.search.wrapper.SearchPageWrapper

/** The search panel's rows: an ad, headers, history, "more", part numbers and popular keywords. */
class SearchPageAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val listener: SearchPageViewHolderClickListener,
    private val clearHistoryListener: OnClearSearchHistoryClickListener,
) : RecyclerView.Adapter<SearchPageViewHolder<*>>() {

    interface SearchPageViewHolderClickListener {
        fun onItemClick(item: SearchPageWrapper<*>, position: Int)
        fun onKeywordClick(keyword: String)
        /** A Jooii panel product: the panel's search [source] and the product's sale-page id. */
        fun onProductClick(source: String?, salePageId: Int)
        /** A Jooii panel tag suggested for [keyword]. */
        fun onTagClick(keyword: String?, tag: String)
    }

    fun interface OnClearSearchHistoryClickListener {
        fun onClearHistoryClick()
    }

    private var items: List<SearchPageWrapper<*>> = emptyList()

    /**
     * Replaces the whole list and rebinds every row, so each rebuild of the panel, including one
     * per typed change, redraws all of it.
     */
    fun setItems(items: List<SearchPageWrapper<*>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The when has no else, so it compiles only while its branches cover every kind of
     * SearchPageWrapper. A new kind needs a layout here and a holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is GoogleAdManagerAdWrapper -> R.layout.search_google_ad_item
        is HeaderWrapper -> R.layout.search_header_item
        is HistoryWrapper -> R.layout.search_history_item
        is HotSuggestWrapper -> R.layout.search_hot_suggest_item
        is MoreWrapper -> R.layout.search_more_item
        is PartNumberWrapper -> R.layout.search_part_number_item
        is PartNumberHistoryWrapper -> R.layout.search_part_number_history_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPageViewHolder<*> {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Anything not matched above falls to the part-number history holder, so a new view type
        // left out here would get the wrong holder.
        return when (viewType) {
            R.layout.search_google_ad_item -> GoogleAdManagerAdViewHolder(view, lifecycleOwner)
            // Only header holders receive the clear-history listener.
            R.layout.search_header_item -> HeaderViewHolder(view).apply { setClearSearchHistoryClickListener(clearHistoryListener) }
            R.layout.search_history_item -> HistoryViewHolder(view, listener)
            R.layout.search_hot_suggest_item -> HotSuggestViewHolder(view, listener)
            R.layout.search_more_item -> MoreViewHolder(view, listener)
            R.layout.search_part_number_item -> PartNumberViewHolder(view, listener)
            else -> PartNumberHistoryViewHolder(view, listener)
        }
    }

    /** An ad row shows only while its ad is loaded, so it follows the loading status while on screen. */
    override fun onViewAttachedToWindow(holder: SearchPageViewHolder<*>) {
        (holder as? GoogleAdManagerAdViewHolder)?.observeAdLoadingStatus()
    }

    /**
     * Stops following the ad status when the row leaves the screen, pairing each observe made in
     * onViewAttachedToWindow with a release.
     */
    override fun onViewDetachedFromWindow(holder: SearchPageViewHolder<*>) {
        (holder as? GoogleAdManagerAdViewHolder)?.unobserveAdLoadingStatus()
    }

    /**
     * The unchecked cast holds because each holder was created for its row's layout, so bindData
     * gets the wrapper kind it expects as long as getItemViewType and onCreateViewHolder stay in
     * step.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: SearchPageViewHolder<*>, position: Int) {
        (holder as SearchPageViewHolder<Any?>).bindData(items[position], position)
    }
}
