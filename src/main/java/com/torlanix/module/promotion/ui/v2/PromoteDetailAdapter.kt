/*
 * Shows the legacy promotion page as one RecyclerView list of wrapper rows: the image, member
 * tier, name, countdown, rule and period, shop-wide note and sale pages. Each wrapper's class
 * picks its view type through TYPES, and the view type picks the holder. Each holder builds its
 * views in code and fills them in bind. Clicks and the end of the countdown reach the page only
 * through the listener, so nothing is reported before setOnPromoteItemClickListener is called.
 * setData swaps the whole list and redraws every row.
 */
package com.torlanix.module.promotion.ui.v2

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.data.model.promotion.v2.PromoteSalePageList
import com.torlanix.data.model.promotion.v2.PromotionV2Data
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v2.viewholder.IPeriodicTimer
import com.torlanix.module.promotion.ui.v2.viewholder.IPromoteDetailViewHolder
import com.torlanix.module.promotion.ui.v2.wrapper.IPromoteDetailWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailCountDownWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailInfoWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteDetailTitleWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteImageWapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteMemberViewWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteSalePageWrapper
import com.torlanix.module.promotion.ui.v2.wrapper.PromotionShopHeadWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The rows of the classic promotion page: its header rows, then the qualifying sale pages. */
class PromoteDetailAdapter : RecyclerView.Adapter<IPromoteDetailViewHolder<IPromoteDetailWrapper>>() {
    /**
     * Callbacks from the rows; in this adapter only onAddToBasketClick, onSalePageClick and
     * onPromotionEnd are called.
     */
    interface PromoteItemClickListener {
        fun onPromotionLinkClick(data: PromotionV2Data)
        fun onAddToBasketClick(salePageWrapper: PromoteSalePageWrapper, position: Int)
        fun onSalePageClick(promoteSalePageData: PromoteSalePageList)
        fun onPromotionEnd()
        fun onPromotionItemClick(promotionData: PromotionV2Data)
    }

    private var wrappers: List<IPromoteDetailWrapper> = emptyList()
    private var listener: PromoteItemClickListener? = null

    fun setData(list: List<IPromoteDetailWrapper>) {
        wrappers = list
        notifyDataSetChanged()
    }

    fun setOnPromoteItemClickListener(listener: PromoteItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = wrappers.size

    /**
     * The view type is the index in TYPES of the first class that the wrapper is an instance of,
     * so the order of TYPES fixes the numbers.
     */
    override fun getItemViewType(position: Int): Int = TYPES.indexOfFirst { it.isInstance(wrappers[position]) }

    /**
     * Maps the view type back to its class, and every class other than image, countdown and sale
     * page gets a TextHolder; every row is full width and as tall as its content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IPromoteDetailViewHolder<IPromoteDetailWrapper> = when (TYPES[viewType]) {
        // adjustViewBounds lets the full-width image take its height from the picture's aspect
        // ratio.
        PromoteImageWapper::class -> ImageHolder(ImageView(parent.context).apply { adjustViewBounds = true })
        PromoteDetailCountDownWrapper::class -> CountDownHolder(TextView(parent.context))
        PromoteSalePageWrapper::class -> SalePageHolder(LinearLayout(parent.context))
        else -> TextHolder(TextView(parent.context))
    }.apply { itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

    override fun onBindViewHolder(holder: IPromoteDetailViewHolder<IPromoteDetailWrapper>, position: Int) = holder.bind(wrappers[position], position)

    private class ImageHolder(view: ImageView) : IPromoteDetailViewHolder<IPromoteDetailWrapper>(view) {
        override fun bind(wrapper: IPromoteDetailWrapper, position: Int) =
            ImageLoader.getInstance(itemView.context).displayImage((wrapper as PromoteImageWapper).imageUrl, itemView as ImageView)
    }

    /** The header rows that are one text: member tier, name, rule and period, shop-wide target. */
    private class TextHolder(view: TextView) : IPromoteDetailViewHolder<IPromoteDetailWrapper>(view) {
        override fun bind(wrapper: IPromoteDetailWrapper, position: Int) {
            val context = itemView.context
            (itemView as TextView).text = when (wrapper) {
                is PromoteMemberViewWrapper -> context.getString(R.string.promote_v2_member_only, wrapper.memberName)
                is PromoteDetailTitleWrapper -> wrapper.detail.getData().name
                is PromoteDetailInfoWrapper -> wrapper.detail.getData().let {
                    // Dates are formatted in the device's default locale and time zone, with a new
                    // formatter made on each bind.
                    val format = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                    // The rule text goes through parseWordingPrice, followed by a line break and
                    // then either the regular wording or the start and end as yyyy/MM/dd HH:mm.
                    PriceFormatHelper.parseWordingPrice(it.description) + "\n" + if (it.isRegular) context.getString(R.string.promote_v2_regular)
                    else format.format(Date(it.startDateTime.timeLong)) + " - " + format.format(Date(it.endDateTime.timeLong))
                }
                is PromotionShopHeadWrapper -> context.getString(R.string.promote_v2_shop_target)
                else -> ""
            }
        }
    }

    /** The time left; when it runs out the page is told the promotion has ended. */
    private inner class CountDownHolder(view: TextView) : IPromoteDetailViewHolder<IPromoteDetailWrapper>(view), IPeriodicTimer {
        /**
         * Epoch milliseconds of the promotion's end, set by bind.
         */
        private var endTime = 0L
        /**
         * Makes onPromotionEnd fire once per holder, however many ticks come after the end.
         */
        private var ended = false

        override fun bind(wrapper: IPromoteDetailWrapper, position: Int) {
            endTime = (wrapper as PromoteDetailCountDownWrapper).detail.getData().endDateTime.timeLong
            // Draws the time at once rather than waiting for the next tick.
            onTick()
        }

        override fun onTick() {
            // Whole seconds left; for example, 90061 seconds gives 1, 1, 1 and 1 for days, hours,
            // minutes and seconds.
            val left = (endTime - System.currentTimeMillis()) / 1000
            if (left <= 0) {
                (itemView as TextView).text = itemView.context.getString(R.string.strings_promotion_discount_is_end)
                if (!ended) listener?.onPromotionEnd()
                ended = true
                return
            }
            (itemView as TextView).text = itemView.context.getString(
                R.string.promote_v2_time_left, left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60,
            )
        }
    }

    /**
     * An inner class, like CountDownHolder, so that its clicks can reach the adapter's listener.
     */
    private inner class SalePageHolder(view: LinearLayout) : IPromoteDetailViewHolder<IPromoteDetailWrapper>(view) {
        private val title = TextView(view.context)
        private val price = TextView(view.context)
        private val add = Button(view.context)

        /**
         * The title, price and button are created once per holder and refilled on each bind.
         */
        init {
            view.orientation = LinearLayout.VERTICAL
            view.addView(title)
            view.addView(price)
            view.addView(add)
        }

        override fun bind(wrapper: IPromoteDetailWrapper, position: Int) {
            val salePage = (wrapper as PromoteSalePageWrapper).salePage
            title.text = salePage.title
            price.text = PriceFormatHelper.parse(salePage.price).format()
            add.text = itemView.context.getString(
                when {
                    // Sold out takes precedence over in-basket, so a sold-out page that is in the
                    // basket still reads sold out.
                    salePage.isSoldOut -> R.string.promote_v2_sold_out
                    wrapper.isAddedToBasket -> R.string.promote_v2_in_basket
                    else -> R.string.promote_v2_add_to_basket
                },
            )
            // Only sold-out pages disable the button.
            add.isEnabled = !salePage.isSoldOut
            // bindingAdapterPosition is read at click time, so it reflects any moves since bind;
            // both listeners are replaced on every bind.
            add.setOnClickListener { listener?.onAddToBasketClick(wrapper, bindingAdapterPosition) }
            itemView.setOnClickListener { listener?.onSalePageClick(salePage) }
        }
    }

    private companion object {
        val TYPES = listOf(
            PromoteImageWapper::class, PromoteMemberViewWrapper::class, PromoteDetailTitleWrapper::class,
            PromoteDetailCountDownWrapper::class, PromoteDetailInfoWrapper::class, PromotionShopHeadWrapper::class,
            PromoteSalePageWrapper::class,
        )
    }
}
