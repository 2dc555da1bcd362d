/*
 * Builds the view model for one product card from a ProductCardEntity and the caller's member and
 * age state. parseSalePageInfo is the only public entry point. It picks an image-cover banner,
 * then builds the image list with a badge on the first image. It chooses the main price text
 * through the points-pay config, which parsePriceText handles when SKU points pay is on. It also
 * works out a separate promotion price, which is filled in only when no points price can apply.
 * Favourite state and ordered template fields are looked up last, and everything is packed into a
 * ProductCardSalePageInfo.
 */
package com.torlanix.productcard.data

import android.content.Context

import com.torlanix.R
import com.torlanix.base.helper.DisplayPriceTextGenerator
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.base.helper.PriceText
import com.torlanix.base.helper.PriceTextGenerator
import com.torlanix.base.utils.ui.TextViewUtils
import com.torlanix.core.common.points.pairsForPointAsc
import com.torlanix.core.common.points.pairsForPointDesc
import com.torlanix.core.common.points.validPointsPayPairs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.point.PointsPayDisplayType
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.customfield.producecard.OrderedProductCardFields
import com.torlanix.data.model.displaytag.DisplayTagUtils
import com.torlanix.data.model.productcard.TemplateField
import com.torlanix.data.model.promotionprice.OriginalPrice
import com.torlanix.data.model.promotionprice.PricePromotionMapper
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.utils.ComingSoonInfo
import com.torlanix.utils.getComingSoonText
import com.torlanix.utils.isComingSoon

/**
 * Needs a Context for string resources, price text generators, the card config and the favourite
 * lookup, and keeps it for the parser's lifetime.
 */
class ProductCardViewInfoParser(private val context: Context) {

    /**
     * Read once when the parser is built, so config changes after construction are not seen by
     * this instance.
     */
    private val pointsPayConfig = NyConfigV2.getPointsPayConfig()
    private val priceTextGenerator = DisplayPriceTextGenerator(context)

    /**
     * Picks the cheapest pair of the ordered pairs; it is shown only when at least one pair needs points.
     */
    private fun parsePriceText(data: ProductCardEntity): PriceText {
        val list = data.displayPointsPayPairsList
        // The PointDesc and PointAsc branches differ only in which ordering helper runs before the
        // cheapest pair is taken. Default additionally refuses points display when any raw pair
        // has zero points.
        return when (pointsPayConfig.pointsPayDisplayType) {
            PointsPayDisplayType.PointDesc -> {
                if (list.isEmpty()) {
                    priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                } else {
                    val points = list.validPointsPayPairs()
                    // minByOrNull returns null when the filtered list is empty, which sends the
                    // card to the plain price branch.
                    val maxPointsPricePairs = points.pairsForPointDesc().minByOrNull { it.pairsPrice }
                    // The non-zero check runs over all valid pairs, not only the chosen one. A
                    // cheapest pair with zero points is still shown as a points price if some
                    // other valid pair needs points.
                    if (maxPointsPricePairs != null && points.any { it.pairsPoints != 0 }) {
                        priceTextGenerator.getPointsPayPriceText(
                            data.price,
                            data.suggestPrice,
                            maxPointsPricePairs.pairsPrice,
                            maxPointsPricePairs.pairsPoints,
                        )
                    } else {
                        priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                    }
                }
            }
            PointsPayDisplayType.PointAsc -> {
                if (list.isEmpty()) {
                    priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                } else {
                    val points = list.validPointsPayPairs()
                    val maxPointsPricePairs = points.pairsForPointAsc().minByOrNull { it.pairsPrice }
                    if (maxPointsPricePairs != null && points.any { it.pairsPoints != 0 }) {
                        priceTextGenerator.getPointsPayPriceText(data.price, data.suggestPrice, maxPointsPricePairs.pairsPrice, maxPointsPricePairs.pairsPoints)
                    } else {
                        priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                    }
                }
            }
            PointsPayDisplayType.Default -> {
                if (list.isEmpty()) {
                    priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                } else if (list.any { it.pairsPoints == 0 }) {
                    priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                } else {
                    val points = list.validPointsPayPairs()
                    val pairs = points.pairsForPointAsc().minByOrNull { it.pairsPrice }
                    if (pairs != null && points.any { it.pairsPoints != 0 }) {
                        priceTextGenerator.getPointsPayPriceText(data.price, data.suggestPrice, pairs.pairsPrice, pairs.pairsPoints)
                    } else {
                        priceTextGenerator.getPriceText(data.price, data.suggestPrice)
                    }
                }
            }
        }
    }

    fun parseSalePageInfo(
        data: ProductCardEntity,
        memberCollectionIds: List<String>,
        isSuggestPriceShowPrice: Boolean,
        isCompletedAgeDeclaration: Boolean,
        templateFields: List<TemplateField>,
    ): ProductCardSalePageInfo {
        val comingSoonInfo = ComingSoonInfo(
            sellingStartDateTime = data.sellingStartDateTime.toLong(),
            listingStartDateTime = data.listingStartDateTime.toLong(),
            isShowSellingStartDateTime = data.isShowSellingStartDateTime,
            isComingSoon = data.enableIsComingSoon,
        )

        // Branch order sets priority: coming soon beats only-in-store, which beats sold out. A
        // product matching none gets no cover.
        val cover = when {
            comingSoonInfo.isComingSoon(context) -> {
                ProductCardImageCover(
                    position = ProductCardImageCoverTextPosition.BOTTOM,
                    isShowMask = false,
                    coverTextStyle = CoverTextStyle.Belt,
                    text4Home = getComingSoonText(context, comingSoonInfo.sellingStartDateTime, comingSoonInfo.isShowSellingStartDateTime, true),
                    text4List = getComingSoonText(context, comingSoonInfo.sellingStartDateTime, comingSoonInfo.isShowSellingStartDateTime, false),
                )
            }
            data.isOnlyInStore -> {
                val text = context.getString(R.string.product_card_only_in_store)
                ProductCardImageCover(
                    position = ProductCardImageCoverTextPosition.BOTTOM,
                    isShowMask = false,
                    coverTextStyle = CoverTextStyle.Belt,
                    text4Home = text,
                    text4List = text,
                )
            }
            data.isSoldOut -> {
                ProductCardImageCover(
                    position = ProductCardImageCoverTextPosition.BOTTOM,
                    isShowMask = false,
                    coverTextStyle = CoverTextStyle.Belt,
                    text4Home = TextViewUtils.getSoldOutText(context, data.soldOutActionType),
                    text4List = TextViewUtils.getSoldOutText(context, data.soldOutActionType),
                )
            }
            else -> {
                null
            }
        }

        // Images are blurred only for restricted products whose age declaration is not yet
        // completed. The card-level isRestricted below still uses the raw entity flag.
        val isRestricted = data.isRestricted && !isCompletedAgeDeclaration
        // Falls back to a one-item list holding singlePicUrl when no multiple pictures are given.
        val multiplePicUrls = data.multiplePicUrls.ifEmpty { listOf(data.singlePicUrl) }
        val images = multiplePicUrls.mapIndexed { index, picUrl ->
            ProductCardImage(
                imageUrl = picUrl,
                imageOptions = if (index == 0) {
                    // Only the first image carries the product badge from the display tags; later
                    // images get no options.
                    listOf(DisplayTagUtils.getProductBadgeImageUrl(data.displayTags))
                } else {
                    emptyList()
                },
                isRestricted = isRestricted,
            )
        }

        val displayPointsPayPairsList = data.displayPointsPayPairsList
        // SKU points pay takes precedence. Otherwise the entity's own PointPay display type uses
        // its single pairsPrice/pairsPoint, and anything else shows the plain price.
        val pricedText = when {
            pointsPayConfig.isEnableSkuPointsPay -> parsePriceText(data)
            data.priceDisplayType == PriceDisplayType.PointPay -> PriceTextGenerator(context)
                .getPointsPayPriceText(data.price, data.suggestPrice, data.pairsPrice, data.pairsPoint)
            else -> PriceTextGenerator(context).getPriceText(data.price, data.suggestPrice)
        }
        // The promotion is evaluated against the current wall-clock time, so the same entity can
        // map differently on later calls.
        val promotionPriceModel = PricePromotionMapper().mapDiscountPrice(
            OriginalPrice(data.price, data.suggestPrice),
            memberCollectionIds,
            data.pricePromotion,
            System.currentTimeMillis(),
            isSuggestPriceShowPrice,
        )
        // A promotion price is offered only when no points price could have been chosen. With SKU
        // points pay on and a non-empty pair list, it stays null even if parsePriceText fell back
        // to the plain price.
        val univerLinkPricedText = if (pointsPayConfig.isEnableSkuPointsPay && displayPointsPayPairsList.isEmpty()
            || !pointsPayConfig.isEnableSkuPointsPay && data.priceDisplayType != PriceDisplayType.PointPay
        ) {
            PriceTextGenerator(context).getPriceText(promotionPriceModel.price, promotionPriceModel.suggestPrice)
        } else {
            null
        }

        return ProductCardSalePageInfo(
            salePageId = data.salePageId,
            title = data.title,
            priceInfo = ProductCardPriceInfo(
                price = pricedText.price,
                suggestPrice = pricedText.suggestPrice,
                priceLayout = ProductCardConfig(context).isPriceFirst().let {
                    // The config flag decides whether the sale price or the suggested price is
                    // laid out first.
                    if (it) PriceLayout.PriceFirst else PriceLayout.SuggestPriceFirst
                },
                priceStyle = when {
                    // Coming soon is checked first, so a coming-soon product that is also sold out
                    // keeps the normal price style.
                    comingSoonInfo.isComingSoon(context) -> PriceStyle.Normal
                    data.isSoldOut -> PriceStyle.SoldOut
                    else -> PriceStyle.Normal
                },
            ),
            promotionPriceInfo = univerLinkPricedText?.let { pricedText ->
                ProductCardPromotionPriceInfo(
                    price = pricedText.price,
                    suggestPrice = pricedText.suggestPrice,
                    promotionLabel = promotionPriceModel.promotionLabel,
                )
            },
            imageInfo = ProductCardImageInfo(
                productImages = images,
                isRestricted = isRestricted,
                imageCover = cover,
            ),
            salePageFavoriteInfo = FavoriteButtonStatus(
                isFavorite = FavoriteHelper(context).isFavorite(data.salePageId),
            ),
            salePageGroup = data.salePageGroup,
            isRestricted = data.isRestricted,
            orderedFields = OrderedProductCardFields.from(templateFields, data.metaFields ?: MetaFieldModel(), data.title),
            promotionPrice = promotionPriceModel,
            isOnlyInStore = data.isOnlyInStore,
        )
    }
}
