package com.torlanix.thirdpartyrecommend.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.R
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.ProductCardGridView

/** Which buttons a recommended product's card shows. */
data class RecommendProductCardViewOption(
    val isShoppingCartVisible: Boolean = true,
    val isFavoriteVisible: Boolean = true,
)

/** A recommended product's card (a product card cell); a tap reports the product's sale-page id. */
class RecommendProductCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val card = ProductCardGridView(context).also { addView(it) }
    private var option = RecommendProductCardViewOption()

    val viewOption: RecommendProductCardViewOption get() = option

    fun setItemViewClickListener(listener: (Int) -> Unit) {
        card.setItemViewClickListener(object : OnSalePageListItemClickListener {
            override fun onSalePageItemClick(info: ProductCardSalePageInfo, itemPosition: Int) = listener(info.salePageId)
        })
    }

    fun setOnShoppingCartButtonClickListener(listener: ((ProductCardSalePageInfo) -> Unit)?) =
        card.setOnShoppingCartButtonClickListener(listener)

    fun setOnFavoriteButtonClickListener(listener: ((ProductCardSalePageInfo) -> Unit)?) =
        card.setOnFavoriteButtonClickListener(listener)

    fun setViewOption(viewOption: RecommendProductCardViewOption) {
        option = viewOption
        card.setViewOption(ProductCardGridViewOption.default.copy(isShowCartIcon = viewOption.isShoppingCartVisible))
        card.findViewById<View>(R.id.product_card_fav_button).visibility = if (viewOption.isFavoriteVisible) VISIBLE else GONE
    }

    fun bindProduct(viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, salePageId: Int) =
        card.bindSalePage(viewModelStoreOwner, lifecycleOwner, salePageId)

    /** Empties the card, so a reused card shows nothing old. */
    fun reset() = card.clearBinding()
}
