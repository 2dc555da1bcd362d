package com.torlanix.productcard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.R
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.category.newcategory.addCardToCart
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardImageCoverTextLengthType
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardViewInfoParser
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory

/**
 * A product card of a grid: cover text, title, sibling group, its list's tags (the data source's), price, favourite
 * and add-to-cart buttons. It shows the sale page that the screen's ProductCardViewModel holds for its id.
 */
class ProductCardGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    private val cover: TextView
    private val title: TextView
    private val group: TextView
    private val tags: TextView
    private val price: TextView
    private val favButton: TextView
    private val cartButton: View
    private var viewOption = ProductCardGridViewOption.default
    private var showSalePageGroup = false
    private var info: ProductCardSalePageInfo? = null
    private var bound: LiveData<ProductCardEntity?>? = null
    private var memberCollectionIds: () -> List<String> = { emptyList() }
    private var listTags: () -> List<String> = { emptyList() }
    private val observer = Observer<ProductCardEntity?> { show(it) }

    init {
        inflate(context, R.layout.product_card_grid_view, this)
        cover = findViewById(R.id.product_card_cover)
        title = findViewById(R.id.product_card_title)
        group = findViewById(R.id.product_card_group)
        tags = findViewById(R.id.product_card_tags)
        price = findViewById(R.id.product_card_price2)
        favButton = findViewById(R.id.product_card_fav_button)
        cartButton = findViewById(R.id.product_card_add_to_shopping_cart)
        show(null)
        // The card's own actions, until a list sets its listeners: Favourite keeps or removes the page (as the
        // design-cloud favourite action does), Add to cart adds as a category card's icon does.
        setOnFavoriteButtonClickListener {
            FavoriteHelper(context).run { if (isFavorite(it.salePageId)) remove(it.salePageId) else addFavorite(it.salePageId) }
            show(bound?.value)
        }
        setOnShoppingCartButtonClickListener { addCardToCart(findFragment(), it.salePageId) }
    }

    fun setShouldShowSalePageGroup(show: Boolean) {
        showSalePageGroup = show
    }

    /** A tap on the card; the card does not know its list position, so it reports -1. */
    fun setItemViewClickListener(listener: OnSalePageListItemClickListener?) {
        setOnClickListener { info?.let { listener?.onSalePageItemClick(it, -1) } }
    }

    fun setOnShoppingCartButtonClickListener(listener: ((ProductCardSalePageInfo) -> Unit)?) {
        cartButton.setOnClickListener { info?.let { listener?.invoke(it) } }
    }

    fun setOnFavoriteButtonClickListener(listener: ((ProductCardSalePageInfo) -> Unit)?) {
        favButton.setOnClickListener { info?.let { listener?.invoke(it) } }
    }

    fun setViewOption(option: ProductCardGridViewOption) {
        viewOption = option
        show(bound?.value)
    }

    /** Shows sale page [salePageId] from the ProductCardViewModel of [viewModelStoreOwner] while [lifecycleOwner] is active. */
    fun bindSalePage(viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, salePageId: Int) {
        clearBinding()
        val viewModel = ViewModelProvider(viewModelStoreOwner, ProductCardViewModelFactory(context))[ProductCardViewModel::class.java]
        memberCollectionIds = { viewModel.dataSource.getMemberCollectionIds() }
        listTags = { viewModel.dataSource.getTags() }
        bound = viewModel.getProductCard(salePageId).also { it.observe(lifecycleOwner, observer) }
    }

    /** Stops following the bound sale page and empties the card, so a reused view shows nothing old. */
    fun clearBinding() {
        bound?.removeObserver(observer)
        bound = null
        show(null)
    }

    private fun show(entity: ProductCardEntity?) {
        val info = entity?.let { ProductCardViewInfoParser(context).parseSalePageInfo(it, memberCollectionIds(), false, false, emptyList()) }
        this.info = info
        val coverText = info?.imageInfo?.imageCover?.let {
            if (viewOption.coverTextLengthType == ProductCardImageCoverTextLengthType.Short) it.text4Home else it.text4List
        }
        cover.text = coverText
        cover.visibility = if (coverText.isNullOrEmpty()) GONE else VISIBLE
        title.text = info?.title
        val groupTitle = info?.salePageGroup?.groupTitle?.takeIf { showSalePageGroup }
        group.text = groupTitle
        group.visibility = if (groupTitle.isNullOrEmpty()) GONE else VISIBLE
        tags.text = info?.let { listTags().joinToString("  ") }
        tags.visibility = if (tags.text.isNullOrEmpty()) GONE else VISIBLE
        price.text = info?.priceInfo?.price
        favButton.isSelected = info?.salePageFavoriteInfo?.isFavorite == true
        cartButton.visibility = if (viewOption.isShowCartIcon) VISIBLE else GONE
    }
}
