/*
 * Binds each wrapper's sale page into a row with title, formatted price and add button, and
 * reports taps on the row, the button and categories to the listener. Its owner replaces the list
 * as a whole and then notifies the adapter.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.model.promotion.v3.SalePage
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper

/** The qualifying sale pages of one promotion tab: title, price and an add-to-basket button each. */
class PromoteDetailAdapter : RecyclerView.Adapter<PromoteDetailAdapter.Holder>() {
    interface PromoteItemClickListener {
        fun onSalePageClick(data: SalePage)
        fun onCategoryClick(data: CategoryTreeItem)
        fun onAddToBasketClick(data: PromotionSalePageWrapper, position: Int)
    }

    /**
     * Replaced as a whole; setting it notifies nothing, so the setter must call a notify method
     * afterwards.
     */
    var items: List<PromotionSalePageWrapper> = emptyList()
    var listener: PromoteItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.promote_salepage_title)
        val price: TextView = view.findViewById(R.id.promote_salepage_price)
        val add: Button = view.findViewById(R.id.promote_salepage_add)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.promote_salepage_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val wrapper = items[position]
        val page = wrapper.salePageData
        holder.title.text = page.title
        holder.price.text = PriceFormatHelper.parse(page.price).format()
        // A sold-out page gets a disabled button with the sold-out label in place of the add
        // label.
        holder.add.isEnabled = !page.isSoldOut
        holder.add.setText(if (page.isSoldOut) com.torlanix.R.string.btn_label_soldout else R.string.promote_add_to_basket)
        holder.itemView.setOnClickListener { listener?.onSalePageClick(page) }
        // The position is read when tapped, so it reflects any moves since the row was bound.
        holder.add.setOnClickListener { listener?.onAddToBasketClick(wrapper, holder.bindingAdapterPosition) }
        // The wrapper's refresh flag is cleared once its row has been bound.
        wrapper.setNeedRefresh(false)
    }
}
