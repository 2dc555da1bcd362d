/*
 * Turns the row list into plain text rows. Every view type is created as a padded full-width
 * TextView, and only type 3 gets InfoModuleAlbumViewHolder. Binding clears the click listener
 * first, so a recycled view never keeps the tap of a row it showed before. Product and album taps
 * go out through OnDetailItemListener and do nothing until setOnDetailItemListener is called.
 */
package com.torlanix.module.infomodule.ui.detail

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleAlbumViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper

/**
 * The rows of an info-module detail page by view type: 0 header, 1 text, 2 video (a placeholder
 * with its clip link), 3 album, 4 the related-products title, 5 a related product (grid cell).
 * [scrollToTop] is tapped through by the header.
 */
class InfoModuleDetailAdapter(
    private val fragment: Fragment,
    private val scrollToTop: OnScrollToTopListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The host's callbacks. onAlbumItemClick gets a copy of the album's URLs, the album row and
     * its current page.
     */
    interface OnDetailItemListener {
        fun onSalePageClick(salePageId: Int)

        fun onAlbumItemClick(imgUrls: ArrayList<String>, wrapper: InfoAlbumDetailDataWrapper, position: Int)

        fun shouldOverrideUrl(view: WebView, url: String?): Boolean
    }

    /**
     * The adapter does no diffing, so replacing or changing this list needs a notify call.
     */
    var items: ArrayList<InfoDetailWrapper> = ArrayList()
    private var listener: OnDetailItemListener? = null
    private var gaCategory: String? = null
    private var faEventName: String? = null

    fun setOnDetailItemListener(listener: OnDetailItemListener) {
        this.listener = listener
    }

    fun setGaCategory(category: String?) {
        gaCategory = category
    }

    fun setFaEventName(name: String?) {
        faEventName = name
    }

    /** The first position holding [viewType], or -1. */
    fun getPositionOf(viewType: Int): Int = items.indexOfFirst { it.viewType == viewType }

    /**
     * Throws for a position outside items, just as binding would.
     */
    fun getItemType(position: Int): Int = items[position].viewType

    override fun getItemCount() = items.size

    /**
     * The view type is the wrapper's own viewType number, so a new wrapper class also needs a
     * branch in onBindViewHolder.
     */
    override fun getItemViewType(position: Int) = getItemType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(32, 16, 32, 16)
        }
        // Album rows must get InfoModuleAlbumViewHolder, because binding casts the holder to it.
        return if (viewType == 3) InfoModuleAlbumViewHolder(text) else object : RecyclerView.ViewHolder(text) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as TextView
        view.setOnClickListener(null)
        when (val item = items[position]) {
            is InfoDetailWrapper.Header -> {
                // Empty parts are dropped so no blank lines appear: title "A", subtitle "" and
                // date "D" give "A\nD".
                view.text = listOf(item.title, item.subtitle, item.publishedDate).filter { it.isNotEmpty() }.joinToString("\n")
                view.setOnClickListener { scrollToTop.onScrollToTop() }
            }
            is InfoDetailWrapper.Content -> view.text = item.text
            is InfoDetailWrapper.Video -> view.text = fragment.getString(R.string.infomodule_video_placeholder, item.clipLink)
            is InfoAlbumDetailDataWrapper -> {
                (holder as InfoModuleAlbumViewHolder).bind(item)
                // The URLs are copied into a new ArrayList together with the page the row
                // currently shows.
                view.setOnClickListener { listener?.onAlbumItemClick(ArrayList(item.imageUrls), item, item.currentPage) }
            }
            is InfoDetailWrapper.SalePageTitle -> view.text = fragment.getString(R.string.infomodule_related_products, item.count)
            is InfoDetailWrapper.SalePage -> {
                // The price arrives already formatted by the presenter.
                view.text = item.title + "\n" + item.price
                view.setOnClickListener { listener?.onSalePageClick(item.salePageId) }
            }
        }
    }
}
