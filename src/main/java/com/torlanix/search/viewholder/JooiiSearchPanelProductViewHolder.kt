/*
 * Binds a search-panel list item that shows a titled horizontal row of product cards, or a loading
 * placeholder in place of the row. bindData reads the wrapper's loading flag and product list,
 * hides the item when there is nothing to show, and otherwise sets Compose content. The layout
 * composable chooses between the loading carousel and the product carousel. The product carousel
 * hosts View-based RecommendProductCard instances through AndroidView and binds each card by
 * salePageId using a ViewModelStoreOwner and the composition's lifecycle owner. Card clicks travel
 * back through onItemClick to the adapter listener, tagged with the wrapper's source.
 */
package com.torlanix.search.viewholder

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.torlanix.R
import com.torlanix.base.compose.dpToSp
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.module.base.R as CmsR
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.JooiiSearchPanelProductWrapper
import com.torlanix.theme.setThemedContent
import com.torlanix.thirdpartyrecommend.ui.RecommendProductCard
import com.torlanix.thirdpartyrecommend.ui.RecommendProductCarouselLoading

/**
 * clickListener is nullable; when it is null, card clicks are silently dropped.
 */
class JooiiSearchPanelProductViewHolder(
    view: View,
    private val clickListener: SearchPageAdapter.SearchPageViewHolderClickListener?
) : SearchPageViewHolder<JooiiSearchPanelProductWrapper>(view) {

    override fun bindData(data: JooiiSearchPanelProductWrapper, position: Int) {
        val composeView = itemView.findViewById<ComposeView>(R.id.compose_container)

        // The dispose-on-lifecycle-destroyed strategy is set only when the item view already has a
        // lifecycle owner in its view tree; otherwise the ComposeView keeps its default strategy.
        if (itemView.findViewTreeLifecycleOwner() != null) {
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

        // The item is hidden only when loading has finished and the list is empty; while loading,
        // an empty list still shows the placeholder. Padding is cleared as well as the view being
        // set to GONE.
        if (!data.isLoading() && data.data.isEmpty()) {
            itemView.setPadding(
                0, 0,
                0, 0
            )
            itemView.visibility = View.GONE
        } else {
            itemView.visibility = View.VISIBLE
            // Content is replaced on every bind. The value 16 goes to the title as
            // horizontalPaddingSize and to the carousel as spaceSize, which becomes its edge
            // padding.
            composeView.setThemedContent {
                JooiiSearchPanelProductLayout(
                    showLoading = data.isLoading(),
                    relatedProductsTitle = itemView.context.getString(R.string.jooii_search_panel_related_products),
                    products = data.data,
                    spaceSize = 16,
                    horizontalPaddingSize = 16,
                    onItemClick = {
                        clickListener?.onProductClick(data.getSource(), it)
                    }
                )
            }
        }
    }

    @Composable
    private fun JooiiSearchPanelProductLayout(
        showLoading: Boolean,
        relatedProductsTitle: String,
        products: List<ProductCardEntity>,
        spaceSize: Int,
        horizontalPaddingSize: Int,
        onItemClick: (Int) -> Unit
    ) {
        // The owner is read once here and passed down so the carousel receives it explicitly; it
        // may be null.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(colorResource(id = com.torlanix.R.color.white)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is skipped when the resolved string is empty.
            if (relatedProductsTitle.isNotEmpty()) {
                Text(
                    text = relatedProductsTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = horizontalPaddingSize.dp,
                            end = horizontalPaddingSize.dp,
                            top = 8.dp,
                            bottom = 6.dp
                        ),
                    color = colorResource(id = CmsR.color.cms_color_black),
                    fontSize = 15.dp.dpToSp(),
                    textAlign = TextAlign.Start,
                    maxLines = 1
                )
            }

            // While loading, the placeholder replaces only the carousel; the title above it still
            // shows.
            if (showLoading) {
                RecommendProductCarouselLoading()
            } else {
                JooiiSearchPanelProductCarousel(
                    products = products,
                    horizontalPadding = spaceSize,
                    viewModelStoreOwner = viewModelStoreOwner,
                    onItemClick = onItemClick
                )
            }
        }
    }

    @Composable
    fun JooiiSearchPanelProductCarousel(
        products: List<ProductCardEntity>,
        horizontalPadding: Int,
        viewModelStoreOwner: ViewModelStoreOwner?,
        onItemClick: (Int) -> Unit,
    ) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // An explicit owner takes priority over the composition local; if both are null, no card
        // gets bound.
        val vmStoreOwner = viewModelStoreOwner ?: LocalViewModelStoreOwner.current

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // salePageId is used as the item key, so the ids must be unique within the list, as
            // LazyRow requires distinct keys.
            items(
                count = products.size,
                key = { index -> products[index].salePageId },
                contentType = { products[it]?.let { null } },
            ) { index ->
                val salePageItem = products[index]
                var startPadding = 0.dp
                var endPadding = 0.dp
                // With 3 products, index 0 gets 16dp of start padding, index 2 gets 16dp of end
                // padding, and index 1 gets none. With a single product, the else-if means it gets
                // only start padding.
                if (index == 0) {
                    startPadding = horizontalPadding.dp
                } else if (index == products.size - 1) {
                    endPadding = horizontalPadding.dp
                }

                val itemModifier = Modifier.padding(
                    start = startPadding,
                    end = endPadding,
                )

                // The factory builds a card once per composed item, while update runs on
                // recomposition. Calling reset and then rebinding keeps a reused card in step with
                // the current salePageId.
                AndroidView(
                    factory = { context ->
                        RecommendProductCard(context).apply {
                            // The int the card reports is passed unchanged to onItemClick and then
                            // to onProductClick.
                            setItemViewClickListener { onItemClick(it) }
                            setOnShoppingCartButtonClickListener(null)
                            setOnFavoriteButtonClickListener(null)
                            // The cart and favorite buttons are hidden and their listeners are
                            // cleared, so the card offers only the item click.
                            setViewOption(
                                viewOption.copy(
                                    isShoppingCartVisible = false,
                                    isFavoriteVisible = false,
                                )
                            )
                            // Without a store owner the card is created but never bound to a
                            // product.
                            if (vmStoreOwner != null) {
                                bindProduct(
                                    vmStoreOwner,
                                    lifecycleOwner,
                                    salePageItem.salePageId
                                )
                            }
                        }
                    },
                    modifier = itemModifier,
                    update = { cardView ->
                        cardView.reset()

                        if (vmStoreOwner != null) {
                            cardView.bindProduct(
                                vmStoreOwner,
                                lifecycleOwner,
                                salePageItem.salePageId
                            )
                        }
                    }
                )
            }
        }
    }
}
