package com.torlanix.data.bffmodel.hotsale

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair
import com.torlanix.graphql.api.HotSaleRankingListQuery
import java.math.BigDecimal

/** One sale page of the hot-sale ranking, as the ranking query gives it (plain price, no points pairs, tags or promotions). */
class HotSaleData(private val item: HotSaleRankingListQuery.HotSaleRankingList) {
    fun getSalePageId(): Long? = item.salePageId
    fun getTitle(): String? = item.title
    fun getPicUrl(): String? = item.picUrl
    fun getPrice(): BigDecimal? = item.price?.toBigDecimal()
    fun getSuggestPrice(): BigDecimal? = item.suggestPrice?.toBigDecimal()
    fun getPriceDisplayType(): PriceDisplayType = PriceDisplayType.Price
    fun getPairsPrice(): BigDecimal? = null
    fun getPairsPoints(): Int? = null
    fun getDisplayPointsPayPairs(): List<DisplayPointsPayPair>? = null
    fun getDisplayTags(): List<DisplayTagGroup>? = null
    fun getPromotionPrices(): List<PricePromotion> = emptyList()
    fun isRestricted(): Boolean = item.isRestricted == true
    fun getMetafields(): MetaFieldModel? = null

    companion object {
        /** The ranking's entries in server order. */
        @JvmStatic
        fun getHotSaleDataList(list: List<HotSaleRankingListQuery.HotSaleRankingList>): List<HotSaleData> = list.map(::HotSaleData)
    }
}
