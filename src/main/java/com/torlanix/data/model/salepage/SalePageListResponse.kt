/*
 * Models one page of a category listing: a list of Data items plus the category's total count.
 * Data keeps every field private and exposes it through Java-style getters that return the stored
 * value, null included, so any defaulting is left to callers. SalePageGroup and GroupItem sit
 * under Data's salePageGroup as a titled list of items, each pointing at a sale page by id and
 * url.
 */
package com.torlanix.data.model.salepage

import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.graphql.api.fragment.PromotionPrice
import java.math.BigDecimal

/** One page of a category's sale pages (read by Gson): the page's items and the category's total count. */
class SalePageListResponse(
    val salePageList: List<Data>? = null,
    val totalSize: Int? = null,
) {
    /**
     * Only salePageId is non-null, defaulting to 0; every other field defaults to null.
     */
    class Data(
        private val salePageId: Int = 0,
        private val title: String? = null,
        private val picList: List<String>? = null,
        private val isDynamicPic: Boolean? = null,
        private val dynamicPicUrl: String? = null,
        private val picUrl: String? = null,
        private val isSoldOut: Boolean? = null,
        private val sellingStartDateTime: TorlanixDate? = null,
        private val isComingSoon: Boolean? = null,
        private val suggestPrice: BigDecimal? = null,
        private val price: BigDecimal? = null,
        private val priceDisplayType: PriceDisplayType? = null,
        private val pairsPrice: BigDecimal? = null,
        private val pairsPoints: Int? = null,
        private val displayPointsPayPairsList: List<DisplayPointsPayPairs>? = null,
        private val sellingQty: Int? = null,
        private val salePageCode: String? = null,
        private val statusDef: String? = null,
        private val soldOutActionType: String? = null,
        private val displayTags: List<DisplayTagGroup>? = null,
        private val promotionPriceList: List<PromotionPrice>? = null,
        private val isRestricted: Boolean? = null,
        private val salePageGroup: SalePageGroup? = null,
        private val listingStartDateTime: TorlanixDate? = null,
        private val isShowSellingStartDateTime: Boolean? = null,
        private val enableIsComingSoon: Boolean? = null,
        private val metafields: Map<String, Any?>? = null,
        private val salesChannel: List<String>? = null,
    ) {
        // The getters add no fallback; the is-prefixed ones return Boolean?, so a Java caller must
        // check for null before unboxing.
        fun getSalePageId() = salePageId
        fun getTitle() = title
        fun getPicList() = picList
        fun isDynamicPic() = isDynamicPic
        fun getDynamicPicUrl() = dynamicPicUrl
        fun getPicUrl() = picUrl
        fun isSoldOut() = isSoldOut
        // Selling and listing start times are TorlanixDate here, not epoch milliseconds as in the
        // promotion-engine SalePage.
        fun getSellingStartDateTime() = sellingStartDateTime
        fun isComingSoon() = isComingSoon
        fun getSuggestPrice() = suggestPrice
        fun getPrice() = price
        fun getPriceDisplayType() = priceDisplayType
        fun getPairsPrice() = pairsPrice
        fun getPairsPoints() = pairsPoints
        fun getDisplayPointsPayPairsList() = displayPointsPayPairsList
        fun getSellingQty() = sellingQty
        fun getSalePageCode() = salePageCode
        fun getStatusDef() = statusDef
        fun getSoldOutActionType() = soldOutActionType
        fun getDisplayTags() = displayTags
        // These are raw GraphQL promotion prices; toPricePromotion turns each into a
        // PricePromotion that PricePromotionMapper filters by time and member collection.
        fun getPromotionPriceList() = promotionPriceList
        fun isRestricted() = isRestricted
        fun getSalePageGroup() = salePageGroup
        fun getListingStartDateTime() = listingStartDateTime
        fun isShowSellingStartDateTime() = isShowSellingStartDateTime
        fun getEnableIsComingSoon() = enableIsComingSoon
        fun getMetafields() = metafields
        fun getSalesChannel() = salesChannel
    }

    /**
     * Any part of a group may be missing: its title, icon style and items are all nullable.
     */
    class SalePageGroup(val groupTitle: String? = null, val groupIconStyle: String? = null, val groupItems: List<GroupItem>? = null)

    /**
     * An item links to a sale page by id and by url, and either can be null.
     */
    class GroupItem(val salePageId: Int? = null, val itemTitle: String? = null, val itemUrl: String? = null)
}
