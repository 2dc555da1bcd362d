/*
 * Turns one item of a GraphQL sale-page extra query result into a SalePageHotInfo model whose
 * fields, except the points-pay list, are non-null. All conversion happens in the secondary
 * constructor, which fills missing scalars with zero or empty defaults and converts nested lists
 * through DisplayPointsPayPair and the tag and promotion mappers.
 */
package com.torlanix.data.bffmodel.salepage

import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.data.model.displaytag.toDisplayTagGroupList
import com.torlanix.data.model.promotionprice.toPricePromotion
import com.torlanix.data.model.salepage.toPriceDisplayType
import com.torlanix.graphql.api.Android_salePage_extraQuery

import java.math.BigDecimal

/**
 * displayPointsPayPairsList stays null when the response has no list, so callers can tell a
 * missing list apart from an empty one.
 */
data class SalePageHotInfo(
    val salePageId: Int,
    val title: String,
    val picUrl: String,
    val price: BigDecimal,
    val suggestPrice: BigDecimal,
    val priceDisplayType: PriceDisplayType,
    val pairsPrice: BigDecimal,
    val pairsPoint: Int,
    val displayPointsPayPairsList: List<DisplayPointsPayPair>?,
    val displayTags: List<DisplayTagGroup>,
    val pricePromotion: List<PricePromotion>
) {
    /**
     * Prices go through their string form, so a value that prints as 19.9 becomes exactly 19.9; a
     * missing price becomes BigDecimal.ZERO.
     */
    constructor(bffSalePageHotInfo: Android_salePage_extraQuery.Data1) : this(
        salePageId = bffSalePageHotInfo.salePageId ?: 0,
        title = bffSalePageHotInfo.title ?: "",
        picUrl = bffSalePageHotInfo.picUrl ?: "",
        price = bffSalePageHotInfo.price?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO,
        suggestPrice = bffSalePageHotInfo.suggestPrice?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO,
        priceDisplayType = bffSalePageHotInfo.priceDisplayType.toPriceDisplayType(),
        pairsPrice = bffSalePageHotInfo.pairsPrice?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO,
        pairsPoint = bffSalePageHotInfo.pairsPoints ?: 0,
        displayPointsPayPairsList = bffSalePageHotInfo.displayPointsPayPairsList?.mapNotNull { displayPointsPayPair ->
            displayPointsPayPair?.let { DisplayPointsPayPair(it) }
        },
        displayTags = bffSalePageHotInfo.displayTags?.mapNotNull {
            // Null entries are dropped, but the list itself may still be null when it is passed to
            // toDisplayTagGroupList.
            it?.displayTag
        }.toDisplayTagGroupList(),
        pricePromotion = bffSalePageHotInfo.promotionPrices?.map { promotionPrice ->
            promotionPrice?.promotionPrice.toPricePromotion()
        } ?: emptyList()
    )
}
