/*
 * Holds a search-result sale page in private constructor properties that are read only through
 * hand-written getter functions, so callers use it like a bean rather than through Kotlin
 * properties. Unlike SalePage, its id is a Long and its picList elements are non-null. Its display
 * tags and promotion prices come wrapped in DisplayTagItem and PromotionPriceItem entries. Its
 * nested SalePageGroup reuses SalePage.GroupItem for its members. Being a plain class, not a data
 * class, it gets no generated equals, hashCode, toString or copy.
 */
package com.torlanix.graphql.api.fragment

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.graphql.api.type.PriceDisplayType
import com.torlanix.graphql.api.type.SalePageGroupIconStyle

/** GraphQL fragment SalePageFromSearch: a sale page of a search result (picture paths come without a scheme). */
class SalePageFromSearch(
    private val salePageId: Long? = null,
    private val title: String? = null,
    private val picList: List<String>? = null,
    private val picUrl: String? = null,
    private val suggestPrice: Double? = null,
    private val price: Double? = null,
    private val priceDisplayType: PriceDisplayType? = null,
    private val pairsPrice: Double? = null,
    private val pairsPoints: Int? = null,
    private val displayPointsPayPairsList: List<PointsPayPair?>? = null,
    private val displayTags: List<DisplayTagItem?>? = null,
    private val soldOutActionType: String? = null,
    private val metafields: MetaFieldModel? = null,
    private val isRestricted: Boolean? = null,
    private val salePageGroup: SalePageGroup? = null,
    private val isSoldOut: Boolean? = null,
    private val sellingStartDateTime: NyTimestamp? = null,
    private val listingStartDateTime: NyTimestamp? = null,
    private val isShowSellingStartDateTime: Boolean? = null,
    private val enableIsComingSoon: Boolean? = null,
    private val promotionPrices: List<PromotionPriceItem?>? = null,
    private val salesChannel: List<String?>? = null,
) {
    /**
     * Each getter returns its property unchanged; none converts or defaults a null.
     */
    fun getSalePageId() = salePageId
    fun getTitle() = title
    fun getPicList() = picList
    fun getPicUrl() = picUrl
    fun getSuggestPrice() = suggestPrice
    fun getPrice() = price
    fun getPriceDisplayType() = priceDisplayType
    fun getPairsPrice() = pairsPrice
    fun getPairsPoints() = pairsPoints
    fun getDisplayPointsPayPairsList() = displayPointsPayPairsList
    /**
     * The list elements are DisplayTagItem wrappers, so callers reach the tag through displayTag,
     * and any entry may be null.
     */
    fun getDisplayTags() = displayTags
    fun getSoldOutActionType() = soldOutActionType
    fun getMetafields() = metafields
    /**
     * Exposed as the function isRestricted(), so Kotlin callers must call it with parentheses. The
     * same holds for isSoldOut and isShowSellingStartDateTime.
     */
    fun isRestricted() = isRestricted
    fun getSalePageGroup() = salePageGroup
    fun isSoldOut() = isSoldOut
    fun getSellingStartDateTime() = sellingStartDateTime
    fun getListingStartDateTime() = listingStartDateTime
    fun isShowSellingStartDateTime() = isShowSellingStartDateTime
    /**
     * enableIsComingSoon keeps the get prefix, unlike the other Boolean flags.
     */
    fun getEnableIsComingSoon() = enableIsComingSoon
    /**
     * The elements wrap the PromotionPrice fragment in PromotionPriceItem.
     */
    fun getPromotionPrices() = promotionPrices
    fun getSalesChannel() = salesChannel

    /**
     * Has the same fields as SalePage.SalePageGroup but is a separate type, so a group of one kind
     * cannot be passed where the other is expected.
     */
    data class SalePageGroup(
        val groupTitle: String? = null,
        val groupIconStyle: SalePageGroupIconStyle? = null,
        val groupItems: List<SalePage.GroupItem?>? = null,
    )
}
