package com.torlanix.module.shoppingcart.ui.checksalepage

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Swiping a cart line left hands it to the adapter (which asks the page what to do with it). */
class SimpleItemTouchHelperCallback(private val adapter: ShoppingCartCheckSalePageAdapter) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (adapter.isSwipeable(viewHolder.adapterPosition)) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = adapter.onItemSwiped(viewHolder, direction)
}
