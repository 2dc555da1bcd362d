package com.torlanix.data.bffmodel.cms.data

import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.graphql.api.fragment.PromotionPrice
import java.math.BigDecimal

/** One product of a CMS (BFF) product module, read by Gson (status 0 means sold out; times are epoch milliseconds). */
class ProductDataResponse(
    private val salePageId: Long? = null,
    private val title: String? = null,
    private val picList: List<String>? = null,
    private val isDynamicPic: Boolean? = null,
    private val dynamicPicUrl: String? = null,
    private val picUrl: String? = null,
    private val price: BigDecimal? = null,
    private val suggestPrice: BigDecimal? = null,
    private val priceDisplayType: PriceDisplayType? = null,
    private val pairsPrice: BigDecimal? = null,
    private val pairsPoints: Int? = null,
    private val displayPointsPayPairs: List<DisplayPointsPayPairs>? = null,
    private val displayTags: List<DisplayTagGroup>? = null,
    private val status: Int? = null,
    private val sellingStartDateTime: Long? = null,
    private val soldOutActionType: String? = null,
    private val code: String? = null,
    private val statusDef: String? = null,
    private val pricePromotions: List<PromotionPrice>? = null,
    private val isRestricted: Boolean? = null,
    private val listingStartDateTime: Long? = null,
    private val isShowSellingStartDateTime: Boolean? = null,
    private val isEnableIsComingSoon: Boolean? = null,
    private val metafields: Map<String, Any?>? = null,
    private val salesChannel: List<String>? = null,
) {
    fun getSalePageId() = salePageId
    fun getTitle() = title
    fun getPicList() = picList
    fun isDynamicPic() = isDynamicPic
    fun getDynamicPicUrl() = dynamicPicUrl
    fun getPicUrl() = picUrl
    fun getPrice() = price
    fun getSuggestPrice() = suggestPrice
    fun getPriceDisplayType() = priceDisplayType
    fun getPairsPrice() = pairsPrice
    fun getPairsPoints() = pairsPoints
    fun getDisplayPointsPayPairs() = displayPointsPayPairs
    fun getDisplayTags() = displayTags
    fun getStatus() = status
    fun getSellingStartDateTime() = sellingStartDateTime
    fun getSoldOutActionType() = soldOutActionType
    fun getCode() = code
    fun getStatusDef() = statusDef
    fun getPricePromotions() = pricePromotions
    fun isRestricted() = isRestricted
    fun getListingStartDateTime() = listingStartDateTime
    fun isShowSellingStartDateTime() = isShowSellingStartDateTime
    fun isEnableIsComingSoon() = isEnableIsComingSoon
    fun getMetafields() = metafields
    fun getSalesChannel() = salesChannel
}
