/*
 * Shows a mixed list of coupon, category, product, limitation-description and empty items in one
 * RecyclerView. Each wrapper's itemViewType picks the holder class in onCreateViewHolder, and that
 * holder class picks the type that itemData is cast to in onBindViewHolder. The click listener and
 * one shared CountdownManager are handed to holders when they are created. setDataList swaps the
 * list without notifying, so the caller must trigger a refresh afterwards.
 */
package com.torlanix.module.coupon.ui.product

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.countdown.CountdownManager
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductCategoryViewHolder
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductCouponViewHolder
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductEmptyViewHolder
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductLimitationDescriptionViewHolder
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductProductViewHolderV2
import com.torlanix.module.coupon.ui.product.viewholder.CouponProductViewHolder
import com.torlanix.productcard.view.ProductCardGridView

internal class CouponProductAdapter(
    private val fromSource: String,
    private val viewModelOwner: ViewModelStoreOwner?,
    private val lifecycleOwner: LifecycleOwner?,
) : RecyclerView.Adapter<CouponProductViewHolder<*>>() {

    /**
     * Each wrapper's itemViewType must match its itemData type. For example, a wrapper with type 1
     * whose data is not a CategoryTreeItem fails its cast during binding.
     */
    private var items = arrayListOf<CouponProductWrapper<*>>()
    /**
     * Holders capture this at construction, so setItemClickListener must run before any holder is
     * created, or those holders keep the old value.
     */
    private var itemClickListener: OnItemClickListener? = null
    /**
     * One manager is shared by every coupon holder this adapter creates.
     */
    private val countdownManager = CountdownManager()

    internal interface OnItemClickListener {
        fun onCouponItemClick(coupon: Coupon)
        fun onCategoryItemClick(categoryTreeItem: CategoryTreeItem)
        fun onProductItemClick(data: SalePage, position: Int)
        fun onEmptyItemClick()
        fun onCouponCollectClick(coupon: Coupon)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CouponProductViewHolder<*> {
        val context = parent.context
        // Type 0 gives a coupon holder, 1 a category holder, 2 a product card holder, and 4 a
        // limitation description holder. Any other value, 3 included, falls through to the empty
        // holder.
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.coupon_product_coupon_view, parent, false)
                CouponProductCouponViewHolder(view, itemClickListener, fromSource, countdownManager)
            }

            1 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.coupon_product_category, parent, false)
                CouponProductCategoryViewHolder(view, itemClickListener)
            }

            2 -> {
                // The product card is built in code rather than inflated, so it gets no parent
                // layout params here.
                val view = ProductCardGridView(context)
                CouponProductProductViewHolderV2(view, itemClickListener, viewModelOwner, lifecycleOwner)
            }

            4 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.coupon_product_limitation_description, parent, false)
                CouponProductLimitationDescriptionViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.coupon_product_empty, parent, false)
                CouponProductEmptyViewHolder(view, itemClickListener)
            }
        }
    }

    override fun onBindViewHolder(holder: CouponProductViewHolder<*>, position: Int) {
        // Each branch reads the wrapper at position and casts its data to what the holder expects.
        // The empty holder also expects a Coupon.
        when (holder) {
            is CouponProductCouponViewHolder -> {
                val data = items[position].itemData
                holder.bind(data as Coupon, position)
            }

            is CouponProductCategoryViewHolder -> {
                val data = items[position].itemData
                holder.bind(data as CategoryTreeItem, position)
            }

            is CouponProductProductViewHolderV2 -> {
                val data = items[position].itemData
                holder.bind(data as SalePage, position)
            }

            is CouponProductLimitationDescriptionViewHolder -> {
                val data = items[position].itemData
                holder.bind(data as String, position)
            }

            is CouponProductEmptyViewHolder -> {
                val data = items[position].itemData
                holder.bind(data as Coupon, position)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: CouponProductViewHolder<*>) {
        super.onViewAttachedToWindow(holder)

        (holder as? CouponProductProductViewHolderV2)?.onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: CouponProductViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)

        (holder as? CouponProductProductViewHolderV2)?.onViewDetached()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemViewType
    }

    fun setDataList(dataList: ArrayList<CouponProductWrapper<*>>) {
        // The caller's list is kept by reference, so later edits to it show up here. Nothing is
        // notified, so the caller must refresh the adapter.
        this.items = dataList
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun hasNonEmptyItems(): Boolean {
        // 4 is the limitation description view type
        val limitationIndex = items.indexOfFirst { it.itemViewType == 4 }
        if (limitationIndex != -1) {
            return true
        }
        return false
    }

    fun countProductItems(): Int {
        // Counts by wrapper class, not by view type.
        return items.filterIsInstance<CouponProductProductWrapper>().size
    }

    fun replaceFirstCategoryItem(categoryTreeItem: CategoryTreeItem) {
        val position =
            items.indexOfFirst { it.itemViewType == 1 }
        items[position] = CouponProductCategoryWrapper(categoryTreeItem)
        // Only that one row is rebound, so scroll position and the other holders are kept.
        notifyItemChanged(position)
    }

    fun replaceFirstCouponItem(coupon: Coupon) {
        val position =
            items.indexOfFirst { it.itemViewType == 0 }
        items[position] = CouponProductCouponWrapper(coupon)
        notifyItemChanged(position)
    }
}
