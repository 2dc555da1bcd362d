package com.torlanix.module.coupon.ui.product.viewholder

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.countdown.CountdownManager
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.ui.product.CouponProductAdapter
import com.torlanix.productcard.view.ProductCardGridView

/** A row of the coupon product list, bound to its wrapper's data. */
internal abstract class CouponProductViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(data: T, position: Int)
}

/**
 * The coupon header: name and use period, a tap opens the coupon's page (the member's copy once collected); a
 * collected coupon used in store offers "Use in store".
 * ([countdownManager] is shared by the adapter's coupon rows.)
 */
internal class CouponProductCouponViewHolder(
    view: View,
    private val listener: CouponProductAdapter.OnItemClickListener?,
    @Suppress("unused") private val fromSource: String,
    @Suppress("unused") private val countdownManager: CountdownManager,
) : CouponProductViewHolder<Coupon>(view) {
    private val name: TextView = view.findViewById(R.id.coupon_product_coupon_name)
    private val period: TextView = view.findViewById(R.id.coupon_product_coupon_period)
    private val use: TextView = view.findViewById(R.id.coupon_product_coupon_use)

    override fun bind(data: Coupon, position: Int) {
        name.text = data.name.orEmpty()
        val start = data.useStartDate?.timeLong
        val end = data.useEndDate?.timeLong
        period.text = if (start != null && end != null) DateTimeFormatter.createPeriodFormatter(start, end).format() else ""
        use.visibility = if (data.status == Coupon.Status.COLLECTED && data.isOffline) View.VISIBLE else View.GONE
        use.setOnClickListener { listener?.onCouponCollectClick(data) }
        itemView.setOnClickListener { listener?.onCouponItemClick(data) }
    }
}

/** The chosen category with its product count; a tap opens the category picker. */
internal class CouponProductCategoryViewHolder(
    view: View,
    private val listener: CouponProductAdapter.OnItemClickListener?,
) : CouponProductViewHolder<CategoryTreeItem>(view) {
    private val name: TextView = view.findViewById(R.id.coupon_product_category_name)

    override fun bind(data: CategoryTreeItem, position: Int) {
        name.text = itemView.context.getString(R.string.coupon_product_category, data.categoryName.ifEmpty { itemView.context.getString(R.string.coupon_product_category_all) }, data.count)
        itemView.setOnClickListener { listener?.onCategoryItemClick(data) }
    }
}

/** A product card; it shows the card the screen's ProductCardViewModel holds for the sale page while attached. */
internal class CouponProductProductViewHolderV2(
    private val view: ProductCardGridView,
    private val listener: CouponProductAdapter.OnItemClickListener?,
    private val viewModelOwner: ViewModelStoreOwner?,
    private val lifecycleOwner: LifecycleOwner?,
) : CouponProductViewHolder<SalePage>(view) {
    private var salePageId = 0

    override fun bind(data: SalePage, position: Int) {
        salePageId = data.getSalePageId()
        view.setOnClickListener { listener?.onProductItemClick(data, position) }
    }

    fun onViewAttached() {
        view.bindSalePage(viewModelOwner ?: return, lifecycleOwner ?: return, salePageId)
    }

    fun onViewDetached() = view.clearBinding()
}

/** The row when the coupon lists no products; a tap shows the stores. */
internal class CouponProductEmptyViewHolder(
    view: View,
    private val listener: CouponProductAdapter.OnItemClickListener?,
) : CouponProductViewHolder<Coupon>(view) {
    override fun bind(data: Coupon, position: Int) {
        itemView.setOnClickListener { listener?.onEmptyItemClick() }
    }
}

/** The coupon's spending threshold. */
internal class CouponProductLimitationDescriptionViewHolder(view: View) : CouponProductViewHolder<String>(view) {
    override fun bind(data: String, position: Int) {
        (itemView.findViewById<TextView>(R.id.coupon_product_limitation_description)).text = data
    }
}
