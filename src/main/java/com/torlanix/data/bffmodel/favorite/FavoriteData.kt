/*
 * FavoriteData is a flattened favorite sale page built from the FavoriteListQuery GraphQL result.
 * Its companion walks the query's favorite nodes and produces one FavoriteData per non-null node.
 * Along the way it parses numbers into BigDecimal and hands nested tags, promotions and point-pay
 * pairs to their converters. Missing timestamps, flags and metafields are replaced with defaults,
 * so those fields are never null.
 */
package com.torlanix.data.bffmodel.favorite

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair
import com.torlanix.data.model.displaytag.toDisplayTagGroupList
import com.torlanix.data.model.promotionprice.toPricePromotion
import com.torlanix.data.model.salepage.toPriceDisplayType
import com.torlanix.data.model.saleschannel.SalesChannel
import com.torlanix.data.model.saleschannel.isOnlyInStore
import com.torlanix.graphql.api.FavoriteListQuery
import com.torlanix.graphql.api.fragment.DisplayTag
import java.math.BigDecimal

/**
 * priceDisplayType, both timestamps, the two flags and isOnlyInStore are non-null and always
 * filled by getFavoriteDataList, while the nullable fields simply carry the query's absent values
 * through.
 */
data class FavoriteData(
    val salePageId: Int?,
    val title: String?,
    val picUrl: String?,
    val suggestPrice: BigDecimal?,
    val price: BigDecimal?,
    val shopId: Int?,
    val priceDisplayType: PriceDisplayType,
    val pairsPrice: BigDecimal?,
    val pairsPoint: Int?,
    val displayPointsPayPairsList: List<DisplayPointsPayPair>?,
    val displayTags: List<DisplayTagGroup>?,
    val promotionPrices: List<PricePromotion>?,
    val sellingStartDateTime: NyTimestamp,
    val listingStartDateTime: NyTimestamp,
    val isShowSellingStartDateTime: Boolean,
    val enableIsComingSoon: Boolean,
    val metafields: MetaFieldModel?,
    val isOnlyInStore: Boolean,
) {
    companion object {
        /**
         * Returns null when the input list is null and skips null entries. Each price is parsed
         * from its text form, so BigDecimal keeps the digits as printed. A null promotionPrices
         * list becomes an empty list, but null entries inside it still reach toPricePromotion. A
         * missing selling or listing time becomes NyTimestamp(0L), and isOnlyInStore is read from
         * a SalesChannel built on the raw salesChannel value.
         */
        @JvmStatic
        fun getFavoriteDataList(favoriteList: List<FavoriteListQuery.Favorite>?) =
            favoriteList?.filterNotNull()?.map { favorite ->
                FavoriteData(
                    salePageId = favorite.salePageId,
                    title = favorite.title,
                    picUrl = favorite.picUrl,
                    suggestPrice = favorite.suggestPrice?.let { suggest -> BigDecimal(suggest.toString()) },
                    price = favorite.price?.let { price -> BigDecimal(price.toString()) },
                    shopId = favorite.shopId,
                    priceDisplayType = favorite.priceDisplayType.toPriceDisplayType(),
                    pairsPrice = favorite.pairsPrice?.let { pairsPrice ->
                        BigDecimal(pairsPrice.toString())
                    },
                    pairsPoint = favorite.pairsPoints,
                    displayPointsPayPairsList = favorite.displayPointsPayPairsList?.mapNotNull {
                        // Null pairs are dropped by mapNotNull, and each remaining pair is wrapped
                        // in a DisplayPointsPayPair.
                        it?.let { pointPayPair ->
                            DisplayPointsPayPair(pointPayPair)
                        }
                    },
                    // the converter is also called when there are no tags at all
                    displayTags = favorite.displayTags?.mapNotNull<FavoriteListQuery.DisplayTag?, DisplayTag> { it?.displayTag }
                        .toDisplayTagGroupList(),
                    promotionPrices = favorite.promotionPrices?.map { it?.promotionPrice.toPricePromotion() }
                        ?: emptyList(),
                    sellingStartDateTime = favorite.sellingStartDateTime ?: NyTimestamp(0L),
                    listingStartDateTime = favorite.listingStartDateTime ?: NyTimestamp(0L),
                    isShowSellingStartDateTime = favorite.isShowSellingStartDateTime ?: false,
                    enableIsComingSoon = favorite.enableIsComingSoon ?: false,
                    metafields = favorite.metafields ?: MetaFieldModel(),
                    isOnlyInStore = SalesChannel(favorite.salesChannel).isOnlyInStore
                )
            }
    }
}
