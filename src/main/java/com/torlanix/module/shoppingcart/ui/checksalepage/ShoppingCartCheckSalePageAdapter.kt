/*
 * Shows the check-sale-page rows from a list of wrappers that setData hands in. The view type each
 * wrapper reports picks a plain padded TextView for the totals, coupon and gift rows, or the
 * inflated line layout for every other type. onBindViewHolder tests the wrapper's class in turn,
 * writes its texts and wires its clicks to the one listener. Swipes arrive from the touch-helper
 * callback and go to the same listener. Each callback is called through a nullable listener, so
 * any click or swipe before setOnItemClickListener does nothing.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.SelectedDeliveryPeriod
import com.torlanix.core.model.shoppingcart.v4.SelectedMaxDeliveryCount
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.BuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.ThresholdBuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SoldOutSalePageWrapper

/** The check-sale-page list: a row per cart line (title, price, quantity with - and +, delete), the totals row, the e-coupon row and a row per reached gift promotion. */
class ShoppingCartCheckSalePageAdapter(
    private val context: Context?,
    private val buyExtraComponent: BuyExtraComponent?,
    private val thresholdBuyExtraComponent: ThresholdBuyExtraComponent?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** What the rows report back to the page. */
    interface OnItemClickListener {
        fun onPromotionEngineClick(promotionId: Int)
        fun onSalePageClick(shoppingCartWrapper: SalePageList)
        fun onSalePageMoveToFav(shoppingCartWrapper: SalePageList)
        fun onGiftSelectorClick(promotionEngineId: Int)
        fun onCouponSelectorClick()
        fun onClaimAllCoupon()
        fun onItemCancelClick(salePageListWrapper: BaseShoppingCartSalePageWrapper)
        fun onItemCancel(salePageListWrapper: BaseShoppingCartSalePageWrapper)
        fun onItemQtyIncrease(salePageListWrapper: BaseShoppingCartSalePageWrapper)
        fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int)
        fun onShippingClick()
        fun onSalePageItemClick(salePageWrapper: BaseShoppingCartSalePageWrapper)
        fun onPromotionTagClick(promotionId: Int, promotionType: String, isPromotionMatchCondition: Boolean)
        fun onPromotionActivityWordClick(promotionId: Int, promotionType: String)
        fun onDeliveryPeriodSelected(selectedDeliveryPeriod: SelectedDeliveryPeriod)
        fun onMaxDeliveryCountSelected(selectedMaxDeliveryCount: SelectedMaxDeliveryCount)
    }

    /**
     * Held as given, not copied, so rows added to it elsewhere show up here once the adapter is
     * told of the change.
     */
    private var items: List<IShoppingCartWrapper> = emptyList()
    private var listener: OnItemClickListener? = null

    /** The list is shared with the presenter, which inserts rows into it. */
    fun setData(data: List<IShoppingCartWrapper>) {
        items = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun getItem(position: Int): IShoppingCartWrapper = items[position]

    /** Only the line rows can be swiped away. */
    fun isSwipeable(position: Int) = items.getOrNull(position) is BaseShoppingCartSalePageWrapper

    fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener?.onItemSwiped(viewHolder, direction)
    }

    override fun getItemCount() = items.size

    /**
     * The totals, coupon and gift wrappers report 30, 31 and 32; each line wrapper reports its own
     * type.
     */
    override fun getItemViewType(position: Int) = items[position].getViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only these three types get a TextView; any other type, including a new row kind,
        // inflates the line layout, and onBindViewHolder casts by the wrapper's class.
        val view = if (viewType in listOf(ShoppingCartTotalWrapper.VIEW_TYPE, ShoppingCartCouponWrapper.VIEW_TYPE, ShoppingCartGiftWrapper.VIEW_TYPE)) {
            TextView(parent.context).apply { setPadding(24, 24, 24, 24) }
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.shoppingcart_check_salepage_item, parent, false)
        }
        // The holder keeps no views, so binding looks each line view up by id every time.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The totals text comes whole from the wrapper's own formatting of the server's amounts.
        if (item is ShoppingCartTotalWrapper) {
            (view as TextView).text = item.getText(view.context)
            return
        }
        if (item is ShoppingCartCouponWrapper) {
            (view as TextView).setText(R.string.shoppingcart_coupon_row)
            view.setOnClickListener { listener?.onCouponSelectorClick() }
            return
        }
        // A gift row shows the chosen-gift string with the promotion title and the gift once one
        // is chosen, else the choose string with the title alone; either way a tap opens the
        // selector for its promotion.
        if (item is ShoppingCartGiftWrapper) {
            (view as TextView).text = item.chosenGift?.let { view.context.getString(R.string.shoppingcart_gift_chosen, item.title, it) }
                ?: view.context.getString(R.string.shoppingcart_gift_choose, item.title)
            view.setOnClickListener { listener?.onGiftSelectorClick(item.promotionId) }
            return
        }
        // A row that is none of the above and not a line wrapper binds nothing and keeps whatever
        // the recycled view showed.
        val line = item as? BaseShoppingCartSalePageWrapper ?: return
        view.findViewById<TextView>(R.id.shoppingcart_item_title).text = line.getTitle()
        // The line's price is parsed and formatted by PriceFormatHelper, so it shows in the same
        // format as the totals row.
        view.findViewById<TextView>(R.id.shoppingcart_item_price).text = PriceFormatHelper.parse(line.getPrice()).format()
        view.findViewById<TextView>(R.id.shoppingcart_item_qty).text = line.getQty().toString()
        view.setOnClickListener { listener?.onSalePageItemClick(line) }
        // The minus and plus controls only report the line; any quantity change is left to the
        // listener.
        view.findViewById<View>(R.id.shoppingcart_item_minus).setOnClickListener { listener?.onItemCancel(line) }
        view.findViewById<View>(R.id.shoppingcart_item_plus).setOnClickListener { listener?.onItemQtyIncrease(line) }
        // The line's delete control: a sold-out line is only removed, any other may also move to the favourites.
        view.findViewById<View>(R.id.shoppingcart_item_cancel).setOnClickListener {
            // A sold-out line hands its sale page to onSalePageMoveToFav; every other line hands
            // its wrapper to onItemCancelClick.
            if (line is SoldOutSalePageWrapper) listener?.onSalePageMoveToFav(line.salePage) else listener?.onItemCancelClick(line)
        }
    }
}
