/*
 * Holds the first-screen rows and builds their view holders from registrations. Each registration
 * pairs a row class with a holder class, layout and click listener, stored in two parallel lists.
 * A row's view type is the index of the first registered class it is an instance of, so
 * registration must happen before binding. Holders are created by reflection and route clicks to
 * the registered listener with the row at the tapped position. Pager holders receive the pager
 * listeners and selected page on each bind. Each row's spacing is kept in a map keyed by the row
 * object.
 */
package com.torlanix.product.firstscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.base.views.multiadapter.OnItemClickListener
import com.torlanix.product.IProduct
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter
import com.torlanix.product.firstscreen.viewholder.ProductPagerViewHolder

/**
 * The rows of the product first screen. Each row class is registered with its view holder class
 * (built from its (View) constructor), layout and click listener; each row keeps the spacing
 * (left, top, right, in px) it was added with, which [ProductDecoration] applies.
 */
class ProductFirstScreenAdapter : RecyclerView.Adapter<MultiViewHolder<IProduct>>() {
    /**
     * The holder class needs a public constructor taking a single View, because onCreateViewHolder
     * calls it by reflection.
     */
    private class Binding(val holder: Class<*>, @LayoutRes val layout: Int, val onClick: OnItemClickListener<*>?)

    /**
     * types and bindings are parallel lists: index i of each comes from the same
     * registerViewHolder call, and that index is the view type.
     */
    private val types = ArrayList<Class<*>>()
    private val bindings = ArrayList<Binding>()
    val items: MutableList<IProduct> = ArrayList()
    /**
     * Keyed by the row itself, so two rows that are equal share one entry, and the later addItem's
     * spacing wins.
     */
    private val spacings = HashMap<IProduct, Rect>()

    var activity: Activity? = null
    var isShoppingCart = false
    var onPagerImageClickListener: ProductImagePagerAdapter.OnPagerImageClickListener? = null
    var onPagerViewHolderItemClickListener: ProductPagerViewHolder.OnPagerViewHolderItemClickListener? = null
    var onPagerImagePageSelected: ProductPagerViewHolder.OnPagerImagePageSelected? = null
    var onSalePageGroupSelected: ((Int) -> Unit)? = null
    var selectedPageIndex = 0
        set(value) {
            field = value
            // Rebinds only the first pager row, which receives the new index in onBindViewHolder.
            // With no pager row, nothing is notified.
            getPositionOf(com.torlanix.product.firstscreen.model.ProductViewPagerModel::class.java).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
        }


    fun <T> registerViewHolder(itemClass: Class<T>, holderClass: Class<out MultiViewHolder<T>>, @LayoutRes layout: Int, onClick: OnItemClickListener<T>?) {
        types.add(itemClass)
        bindings.add(Binding(holderClass, layout, onClick))
    }

    fun addItem(item: IProduct, left: Int, top: Int, right: Int) {
        items.add(item)
        // Bottom spacing is always 0.
        spacings[item] = Rect(left, top, right, 0)
    }

    fun addItems(newItems: List<IProduct>, left: Int, top: Int, right: Int) = newItems.forEach { addItem(it, left, top, right) }

    fun getItem(position: Int): IProduct = items[position]

    /** The position of the first row of [itemClass], or -1. */
    fun getPositionOf(itemClass: Class<*>): Int = items.indexOfFirst { itemClass.isInstance(it) }

    fun spacingOf(position: Int): Rect? = items.getOrNull(position)?.let { spacings[it] }

    override fun getItemCount(): Int = items.size

    /**
     * The first match wins. For example, if a superclass is registered before its subclass, the
     * subclass rows get the superclass's holder and layout.
     */
    override fun getItemViewType(position: Int): Int = types.indexOfFirst { it.isInstance(items[position]) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<IProduct> {
        val binding = bindings[viewType]
        val view = LayoutInflater.from(parent.context).inflate(binding.layout, parent, false)
        val holder = binding.holder.getConstructor(View::class.java).newInstance(view) as MultiViewHolder<IProduct>
        // The holder reports its position at tap time. NO_POSITION, as for a row being removed,
        // skips the callback.
        val onClick = binding.onClick as OnItemClickListener<IProduct>?
        holder.setClickListener { position ->
            if (position != RecyclerView.NO_POSITION) onClick?.onItemClick(items[position], position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: MultiViewHolder<IProduct>, position: Int) {
        // Set on every bind so a recycled pager holder always carries the current listeners and
        // selected page.
        if (holder is ProductPagerViewHolder) {
            holder.itemClickListener = onPagerViewHolderItemClickListener
            holder.imageClickListener = onPagerImageClickListener
            holder.pageSelected = onPagerImagePageSelected
            holder.selectedPageIndex = selectedPageIndex
        }
        holder.bind2(items[position], position)
    }
}
