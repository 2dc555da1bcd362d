/*
 * Shows recommended products as a Compose grid in which each cell hosts a classic
 * ProductCardGridView through AndroidView. The grid width is measured first, and a per-card width
 * is derived from the column count and spacing so that the FlowRow wraps exactly that many cards
 * per row. Each card is created once in the AndroidView factory, where its click listeners and any
 * layout change for narrow columns are set up. On every update the card drops its old binding and
 * binds to its product's sale page, but only when a ViewModelStoreOwner is available. Card, cart
 * and favorite clicks all report through the same tracking helper.
 */
package com.torlanix.thirdpartyrecommend.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

import com.torlanix.base.router.args.ProductPageEntryUtils
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardImageCoverTextLengthType
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.thirdpartyrecommend.ThirdPartyRecommendTrackingTool

/**
 * Sends the clicked card's sale page info together with the grid's tracking info to the tracking
 * tool; card, cart and favorite clicks all share this one path.
 */
private fun trackProductClick(
    tool: ThirdPartyRecommendTrackingTool,
    trackingInfo: RecommendProductTrackingInfo,
    info: ProductCardSalePageInfo,
) {
    tool.trackClick(
        info,
        trackingInfo,
    )
}

/**
 * 推薦商品共用 grid，負責把 ProductCardGridView 嵌入 Compose 顯示。
 *
 * @param products 要展示的商品清單。
 * @param uiSetting 自訂背景色、間距與欄數。
 * @param trackingInfo 埋點上報追蹤資訊。
 */
@Composable
fun RecommendProductGrid(
    products: List<ProductCardEntity>,
    uiSetting: RecommendCustomUISetting,
    trackingInfo: RecommendProductTrackingInfo,
    productCardGridViewModelStoreOwner: ViewModelStoreOwner? = null,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // An explicitly passed owner takes priority over the composition's owner; if both are null,
    // cards are still created but are never bound to a sale page.
    val viewModelStoreOwner = productCardGridViewModelStoreOwner ?: LocalViewModelStoreOwner.current

    val itemSpacing = uiSetting.itemSpacing
    // A new tool is made on each recomposition, but the listeners only capture the one that
    // existed when their card's factory ran.
    val trackingTool = ThirdPartyRecommendTrackingTool()
    // A null background color falls back to opaque white in ARGB.
    val backgroundInt = uiSetting.backgroundColor ?: 0xFFFFFFFF.toInt()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(backgroundInt))
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            val availableWidth = maxWidth
            val columnCount = uiSetting.columnCount
            // There are columnCount + 1 gaps: the two outer paddings plus the gaps between cards.
            // For example, 360dp wide, spacing 8 and 2 columns gives (360 - 24) / 2 = 168dp. The
            // toInt truncation rounds down, so rounding never pushes a card onto the next row.
            val itemWidthDp = ((availableWidth.value - itemSpacing * (columnCount + 1)) / columnCount).toInt().dp

            // The start and end padding and spacedBy use the same itemSpacing as the width
            // formula, so the outer and inner gaps match what was subtracted.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = itemSpacing.dp, end = itemSpacing.dp),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing.dp),
                verticalArrangement = Arrangement.spacedBy(itemSpacing.dp),
            ) {
                // Each product gets its own AndroidView, so a card's view and listeners belong to
                // that one product slot.
                products.forEach { product ->
                    AndroidView(
                        modifier = Modifier.width(itemWidthDp),
                        factory = { ctx ->
                            ProductCardGridView(ctx).apply {
                                setShouldShowSalePageGroup(true)
                                setItemViewClickListener(
                                    object : OnSalePageListItemClickListener {
                                        override fun onSalePageItemClick(
                                            info: ProductCardSalePageInfo,
                                            itemPosition: Int,
                                        ) {
                                            // Tracking is reported before navigation, and the
                                            // product page is opened by salePageId using the
                                            // context the view was created with.
                                            trackProductClick(trackingTool, trackingInfo, info)
                                            ProductPageEntryUtils.toProductPage(
                                                NyRouteDestinations,
                                                info.salePageId,
                                            ).navigate(ctx)
                                        }
                                    },
                                )
                                // Cart and favorite clicks only report tracking here; nothing in
                                // this block navigates.
                                setOnShoppingCartButtonClickListener {
                                    trackProductClick(trackingTool, trackingInfo, it)
                                }
                                setOnFavoriteButtonClickListener {
                                    trackProductClick(trackingTool, trackingInfo, it)
                                }

                                // Checked only when the factory runs, so a later change to
                                // columnCount does not restyle a card that already exists.
                                if (uiSetting.columnCount > 2) {
                                    this.setViewOption(
                                        ProductCardGridViewOption.default.copy(
                                            coverTextLengthType = ProductCardImageCoverTextLengthType.Short,
                                        ),
                                    )

                                    // move price2 to the end and put the buttons below it
                                    val constraintSet = ConstraintSet()
                                    // Cloning takes the card's current constraints, so only the
                                    // edges changed below differ from its normal layout.
                                    constraintSet.clone(this) // 複製目前約束

                                    constraintSet.apply {
                                        // Old anchors are cleared first so each edge keeps only
                                        // the new connection made below.
                                        clear(com.torlanix.R.id.product_card_fav_button, ConstraintSet.TOP)
                                        clear(com.torlanix.R.id.product_card_add_to_shopping_cart, ConstraintSet.TOP)
                                        clear(com.torlanix.R.id.product_card_price2, ConstraintSet.END)


                                        // Price2 is pinned to the parent's end, and both buttons
                                        // are moved underneath it instead of sharing its row.
                                        connect(com.torlanix.R.id.product_card_price2, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                                        connect(com.torlanix.R.id.product_card_fav_button, ConstraintSet.TOP, com.torlanix.R.id.product_card_price2, ConstraintSet.BOTTOM)
                                        connect(com.torlanix.R.id.product_card_add_to_shopping_cart, ConstraintSet.TOP, com.torlanix.R.id.product_card_price2, ConstraintSet.BOTTOM)
                                    }
                                    // Writes the edited constraints back onto this card.
                                    constraintSet.applyTo(this)
                                }
                            }
                        },
                        update = { view ->
                            view.clearBinding()
                            viewModelStoreOwner?.run {
                                // The earlier clearBinding runs even when no owner exists, so a
                                // card whose product changed never keeps its previous sale page.
                                view.bindSalePage(
                                    viewModelStoreOwner = viewModelStoreOwner,
                                    lifecycleOwner = lifecycleOwner,
                                    salePageId = product.salePageId,
                                )
                            }
                        },
                    )
                }
            }
        }
    }
}
