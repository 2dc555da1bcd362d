/*
 * Binds each pickup-store row from a list of wrappers. setItems replaces the held list and
 * addItems appends to it, and onBindViewHolder reads the location out of the wrapper at each
 * position. Only a ShoppingCartStoreInfoWrapper carries a location; any other entry, or a null
 * one, binds as a row with empty texts.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper.IShoppingCartStoreListWrapper
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper.ShoppingCartStoreInfoWrapper

/** The pickup store rows: name, address, phone and opening hours of each location. */
class ShoppingCartStoreListAdapter : RecyclerView.Adapter<ShoppingCartStoreListAdapter.StoreViewHolder>() {
    private val items = ArrayList<IShoppingCartStoreListWrapper?>()

    fun setItems(list: List<IShoppingCartStoreListWrapper?>) {
        items.clear()
        items.addAll(list)
    }

    fun addItems(list: List<IShoppingCartStoreListWrapper?>) {
        items.addAll(list)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StoreViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.shoppingcart_storelist_item, parent, false),
    )

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val location = (items[position] as? ShoppingCartStoreInfoWrapper)?.location
        holder.name.text = location?.name.orEmpty()
        holder.address.text = location?.address.orEmpty()
        // Phone and opening hours share one text, joined by two spaces, and a null or empty value
        // is dropped: tel "123" with empty hours shows "123", and neither gives an empty text.
        holder.info.text = listOfNotNull(location?.tel, location?.normalTime).filter { it.isNotEmpty() }.joinToString("  ")
    }

    /**
     * The three texts are looked up once per holder and kept, so binding a recycled row only sets
     * their text.
     */
    class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.shoppingcart_storelist_item_name)
        val address: TextView = view.findViewById(R.id.shoppingcart_storelist_item_address)
        val info: TextView = view.findViewById(R.id.shoppingcart_storelist_item_info)
    }
}
