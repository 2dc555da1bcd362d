/*
 * Shows a mixed list of coupon tickets, section headers and a "show more" footer in a
 * RecyclerView. Each ICouponWrapper in items supplies both the row's view type and the coupon to
 * bind. onCreateViewHolder picks a layout and holder from that view type, and onBindViewHolder
 * passes the wrapped item and its position to the holder. The "show more" footer asks the shared
 * CouponMainViewModel to switch tabs. setType and setItemClickListener must be called before rows
 * are created, because their values are captured when each ticket holder is built.
 */
package com.torlanix.module.coupon.ui.store

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.CouponMainTabs
import com.torlanix.module.coupon.ui.main.CouponMainViewModel

/**
 * Adapter for the store coupon list
 */
class StoreCouponListAdapter(context: Context, private val mainViewModel: CouponMainViewModel) : RecyclerView.Adapter<StoreCouponListViewHolder>() {

    /**
     * Callback given the coupon of a tapped ticket row; it reaches NormalViewHolder only through
     * onCreateViewHolder.
     */
    interface CouponListItemClick {
        fun onItemClick(coupon: PhpCouponItem)
    }

    private val imageLoader: ImageLoader = ImageLoader.getInstance(context)
    /**
     * Forwarded to each ticket holder when it is created, so a later setType call does not change
     * holders that already exist.
     */
    private var type = 0
    /**
     * Rows in display order; each wrapper's type drives getItemViewType, and its item is what the
     * holder binds.
     */
    private val items = ArrayList<ICouponWrapper>()
    private var itemClickListener: CouponListItemClick? = null

    override fun onBindViewHolder(holder: StoreCouponListViewHolder, position: Int) {
        items[position].let { coupon ->
            holder.bind(coupon.item, imageLoader, position)
        }
    }

    /**
     * Any view type other than 0, 1 or 2 gets the unknown_ticket layout instead of failing. The
     * listener and type are read here, not at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreCouponListViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val sectionView: View
        // 0: coupon ticket, 1: section header, 2: "show more" footer
        return when (viewType) {
            0 -> {
                sectionView = layoutInflater.inflate(R.layout.store_coupon_ticket, parent, false)
                StoreCouponListViewHolder.NormalViewHolder(sectionView, itemClickListener, type)
            }
            1 -> {
                sectionView = layoutInflater.inflate(R.layout.coupon_list_section_item, parent, false)
                StoreCouponListViewHolder.CouponSectionViewHolder(sectionView)
            }
            2 -> {
                sectionView = layoutInflater.inflate(R.layout.my_coupon_more_layout, parent, false)
                // The footer button is wired once per created holder, and it switches tabs rather
                // than reporting a coupon to itemClickListener.
                val showMoreButton = sectionView.findViewById<View>(R.id.my_coupon_more_button) as Button
                CmsColor.getInstance().applyButtonColor(showMoreButton)
                showMoreButton.setOnClickListener { navigateToCouponList(it) }
                StoreCouponListViewHolder.CouponShowMoreViewHolder(sectionView)
            }
            else -> {
                sectionView = layoutInflater.inflate(R.layout.unknown_ticket, parent, false)
                StoreCouponListViewHolder.UnknownCouponViewHolder(sectionView)
            }
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setType(type: Int) {
        this.type = type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    fun setItemClickListener(l: CouponListItemClick) {
        this.itemClickListener = l
    }

    /**
     * Appends to the current rows rather than replacing them, so callers clear first to show a new
     * list. notifyDataSetChanged rebinds every visible row.
     */
    fun addItems(items: ArrayList<ICouponWrapper>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }
    
    private fun navigateToCouponList(view: View) {
        mainViewModel.switchTab(CouponMainTabs.CouponList.stopByScheme, "Coupon")
    }
}
