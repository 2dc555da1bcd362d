package com.torlanix.productcard.data

import com.torlanix.core.model.salepagegroup.SalePageGroup
import com.torlanix.customfield.producecard.OrderedProductCardFields
import com.torlanix.data.model.promotionprice.PromotionPriceModel

/** What one product card draws, parsed from a ProductCardEntity by ProductCardViewInfoParser. */
data class ProductCardSalePageInfo(
    val salePageId: Int,
    val title: String,
    val priceInfo: ProductCardPriceInfo,
    val promotionPriceInfo: ProductCardPromotionPriceInfo? = null,
    val imageInfo: ProductCardImageInfo,
    val salePageFavoriteInfo: FavoriteButtonStatus = FavoriteButtonStatus(false),
    val salePageGroup: SalePageGroup? = null,
    val isRestricted: Boolean = false,
    val orderedFields: OrderedProductCardFields = OrderedProductCardFields(emptyList()),
    val promotionPrice: PromotionPriceModel? = null,
    val isOnlyInStore: Boolean = false,
)

data class ProductCardPriceInfo(
    val price: String,
    val suggestPrice: String?,
    val priceLayout: PriceLayout,
    val priceStyle: PriceStyle,
)

data class ProductCardPromotionPriceInfo(
    val price: String,
    val suggestPrice: String?,
    val promotionLabel: String?,
)

data class ProductCardImageInfo(
    val productImages: List<ProductCardImage>,
    val isRestricted: Boolean,
    val imageCover: ProductCardImageCover?,
)

/** imageOptions are overlay images (the product badge) drawn on top of this image. */
data class ProductCardImage(
    val imageUrl: String,
    val imageOptions: List<String?>,
    val isRestricted: Boolean,
)

/** A text cover over the image; text4Home is the short form, text4List the long one. */
data class ProductCardImageCover(
    val position: ProductCardImageCoverTextPosition,
    val isShowMask: Boolean,
    val coverTextStyle: CoverTextStyle,
    val text4Home: String,
    val text4List: String,
)

data class FavoriteButtonStatus(val isFavorite: Boolean)

enum class ProductCardImageCoverTextPosition { CENTER, BOTTOM }

enum class CoverTextStyle { Belt, Text }

enum class PriceLayout { PriceFirst, SuggestPriceFirst }

enum class PriceStyle { Normal, SoldOut }
