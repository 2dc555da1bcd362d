/*
 * Holds one sale page linked from an info-module article. Its fields stay private and are read
 * through get functions that return each field as stored, null when the API left it out, so
 * callers must check before use.
 */
package com.torlanix.data.model.infomodule

import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.graphql.api.fragment.DisplayTag
import com.torlanix.graphql.api.fragment.PromotionPrice
import java.math.BigDecimal

/** A sale page linked from an info-module article (picture paths come without a scheme). */
class InfoModuleCommonDetailDataItemList(
    private val SalePageId: Long? = null,
    private val Title: String? = null,
    private val PicList: List<String>? = null,
    private val PicUrl: String? = null,
    private val Price: BigDecimal? = null,
    private val SuggestPrice: BigDecimal? = null,
    private val DisplayPointsPayPairsList: List<DisplayPointsPayPairs>? = null,
    private val DisplayTags: List<DisplayTag>? = null,
    private val PromotionPriceList: List<PromotionPrice>? = null,
    private val Metafields: Map<String, Any?>? = null,
    private val SalesChannel: List<String?>? = null,
) {
    fun getSalePageId() = SalePageId
    fun getTitle() = Title
    fun getPicList() = PicList
    fun getPicUrl() = PicUrl
    fun getPrice() = Price
    fun getSuggestPrice() = SuggestPrice
    fun getDisplayPointsPayPairsList() = DisplayPointsPayPairsList
    fun getDisplayTags() = DisplayTags
    fun getPromotionPriceList() = PromotionPriceList
    /**
     * Values are untyped Any?, so callers must cast each one.
     */
    fun getMetafields() = Metafields
    /**
     * The list and any of its entries may be null.
     */
    fun getSalesChannel() = SalesChannel
}
