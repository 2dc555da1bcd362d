/*
 * refreshItems turns recommendation A, the sale pages and recommendation B into one list of Rows
 * and redraws everything. Each setter stores its input and calls refreshItems, so any change
 * rebuilds every row. Each row's type ordinal becomes the RecyclerView view type. Rows without an
 * entity only get a title; the others go through bindCard, and taps go to the recommend listener
 * or the item listener depending on the row type.
 */
package com.torlanix.category.tagcategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.ProductCardConfig

/**
 * The rows of a tag list: recommendation A on top, the tag's sale pages (drawn as [viewType]
 * says), then recommendation B under its header. Sale pages are drawn as the category list's
 * product cards, with the add-to-cart icon when the shop's card style shows it.
 */
class TagCategoryAdapter(private val fragment: Fragment, @Suppress("UNUSED_PARAMETER") lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<SalePageCategoryAdapterV3.RowViewHolder>() {

    /**
     * Ordinals act as view-type ids, so reordering the constants changes the ids. fromId(3) gives
     * RECOMMEND_A.
     */
    enum class ViewType {
        LARGE, GRID, LIST, RECOMMEND_A, RECOMMEND_B_HEADER, RECOMMEND_B_FOOTER, RECOMMEND_B_LOADING, RECOMMEND_B;

        companion object {
            @JvmStatic
            fun fromId(id: Int): ViewType = entries[id]
        }
    }

    /**
     * A null entity marks a text-only row (A's summary or B's header), and its text goes in text.
     */
    private class Row(val type: ViewType, val entity: ProductCardEntity?, val text: String? = null)

    /** The view model's list itself: a page it appends shows on refreshItems(). */
    private var items: List<ProductCardEntity> = emptyList()
    /**
     * Null until it is set. Nothing here clears it again.
     */
    private var recommendA: TagCategoryRecommendWrapper? = null
    private var recommendB: TagCategoryRecommendWrapper? = null
    /**
     * Applies to every sale-page row. Recommendation rows keep their own types.
     */
    private var viewType = ViewType.GRID
    private var rows: List<Row> = emptyList()
    private var itemClickListener: OnSalePageListItemClickListener? = null
    private var recommendClickListener: ((ProductCardSalePageInfo, RecommendProductTrackingInfo, Boolean) -> Unit)? = null

    fun setOnSalePageListItemClickListener(listener: OnSalePageListItemClickListener) {
        itemClickListener = listener
    }

    /** info, trackingInfo, shouldNavigate: a tap on a recommended product. */
    fun setOnRecommendItemClickListener(listener: (ProductCardSalePageInfo, RecommendProductTrackingInfo, Boolean) -> Unit) {
        recommendClickListener = listener
    }

    fun setItems(items: List<ProductCardEntity>) {
        this.items = items
        refreshItems()
    }

    /**
     * Only the sale pages go; both recommendations stay.
     */
    fun clearItems() = setItems(emptyList())

    fun setRecommendA(recommend: TagCategoryRecommendWrapper) {
        recommendA = recommend
        refreshItems()
    }

    fun setRecommendB(recommend: TagCategoryRecommendWrapper) {
        recommendB = recommend
        refreshItems()
    }

    fun getViewType() = viewType

    fun setViewType(viewType: ViewType) {
        this.viewType = viewType
        refreshItems()
    }

    /** Rebuilds the rows from the items and recommendations. */
    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun refreshItems() {
        // Example: A with 3 products, 20 items, B with 4 products gives 1 + 20 + 1 + 4 = 26 rows.
        // A becomes one row with the titles joined by " / ". An empty product list adds no rows,
        // and for B that includes the header.
        val list = mutableListOf<Row>()
        recommendA?.products()?.takeIf { it.isNotEmpty() }?.let { products ->
            list += Row(ViewType.RECOMMEND_A, null, products.joinToString(" / ") { it.title })
        }
        items.forEach { list += Row(viewType, it) }
        recommendB?.products()?.takeIf { it.isNotEmpty() }?.let { products ->
            list += Row(ViewType.RECOMMEND_B_HEADER, null, fragment.getString(R.string.tag_category_recommend))
            products.forEach { list += Row(ViewType.RECOMMEND_B, it) }
        }
        rows = list
        // Rows are rebuilt as a whole with no diff, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type.ordinal

    /**
     * Every view type inflates the same layout. The differences come only from binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SalePageCategoryAdapterV3.RowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tag_category_item, parent, false))

    override fun onBindViewHolder(holder: SalePageCategoryAdapterV3.RowViewHolder, position: Int) {
        val row = rows[position]
        val entity = row.entity
        // Text-only rows set the title, hide the price and return before bindCard.
        if (entity == null) {
            holder.title.text = row.text
            holder.price.visibility = View.GONE
            return
        }
        // Built on each bind, so it reads the card style every time.
        val option = ProductCardGridViewOption(ProductCardConfig(fragment.requireContext()).getCardStyle().isShowAddToCart)
        // The row's type is matched by name to SalePageCategoryAdapterV3.ViewType, so every type
        // that reaches here needs a constant with the same name there.
        holder.bindCard(fragment, entity, SalePageCategoryAdapterV3.ViewType.valueOf(row.type.name), option, true) { info ->
            if (row.type == ViewType.RECOMMEND_B) {
                // Sends a fresh tracking info with shouldNavigate set to true.
                recommendClickListener?.invoke(info, RecommendProductTrackingInfo(), true)
            } else {
                // This is the row position, which counts A's row: when A is shown, the first sale
                // page reports 1.
                itemClickListener?.onSalePageItemClick(info, position)
            }
        }
    }
}
