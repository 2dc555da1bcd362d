/*
 * Binds product cards into ranking rows. ListAdapter diffs each submitted list with DIFF: rows are
 * matched by sale page id, and only entities that differ are rebound. The rank shown comes from
 * the row's adapter position, not from any field of the entity.
 */
package com.torlanix.module.hotsale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.model.productcard.ProductCardEntity

/** The ranking rows: place (from 1), title and price of each sale page, in list order. */
class HotSaleRankingListAdapter(
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
) : ListAdapter<ProductCardEntity, HotSaleRankingListAdapter.RankingViewHolder>(DIFF) {

    /**
     * Each row is inflated from hotsale_ranking_item without attaching it; the RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder =
        RankingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.hotsale_ranking_item, parent, false))

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        val entity = getItem(position)
        val context = holder.itemView.context
        // Position 0 reads rank 1 and position 9 reads rank 10, so the number follows list order.
        holder.rank.text = context.getString(R.string.hot_sale_rank, position + 1)
        holder.title.text = entity.title
        // The raw price is parsed and formatted on every bind.
        holder.price.text = PriceFormatHelper.parse(entity.price).format()
    }

    /**
     * The three text views are looked up once per holder, so binding only sets text.
     */
    class RankingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.hot_sale_rank)
        val title: TextView = view.findViewById(R.id.hot_sale_title)
        val price: TextView = view.findViewById(R.id.hot_sale_price)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ProductCardEntity>() {
            // The same sale page id counts as the same row, so a changed price animates as an
            // update rather than a remove and insert.
            override fun areItemsTheSame(old: ProductCardEntity, new: ProductCardEntity) = old.salePageId == new.salePageId
            // Any inequality by equals makes the row rebind.
            override fun areContentsTheSame(old: ProductCardEntity, new: ProductCardEntity) = old == new
        }
    }
}
