/*
 * Carries a shop-category sale page as plain nullable values, each defaulting to null so a partial
 * answer still builds. SalePageGroup and GroupItem nest inside it, and SalePageFromSearch reuses
 * GroupItem for its own group members.
 */
package com.torlanix.graphql.api.fragment

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.graphql.api.type.PriceDisplayType
import com.torlanix.graphql.api.type.SalePageGroupIconStyle

/** GraphQL fragment SalePage: a sale page as the shop-category queries give it. */
data class SalePage(
    val salePageId: Int? = null,
    val title: String? = null,
    val picList: List<String?>? = null,
    val isDynamicPic: Boolean? = null,
    val dynamicPicUrl: String? = null,
    val picUrl: String? = null,
    val price: Double? = null,
    val suggestPrice: Double? = null,
    val priceDisplayType: PriceDisplayType? = null,
    val pairsPrice: Double? = null,
    val pairsPoints: Int? = null,
    val displayPointsPayPairsList: List<PointsPayPair?>? = null,
    val displayTags: List<DisplayTag?>? = null,
    val isSoldOut: Boolean? = null,
    val isComingSoon: Boolean? = null,
    val sellingStartDateTime: NyTimestamp? = null,
    val listingStartDateTime: NyTimestamp? = null,
    val isShowSellingStartDateTime: Boolean? = null,
    val enableIsComingSoon: Boolean? = null,
    val soldOutActionType: String? = null,
    val sellingQty: Int? = null,
    val salePageGroup: SalePageGroup? = null,
    val promotionPrices: List<PromotionPrice?>? = null,
    val isRestricted: Boolean? = null,
    val metafields: MetaFieldModel? = null,
    val salesChannel: List<String?>? = null,
) {
    /**
     * A set of related sale pages shown with this page. groupIconStyle picks Circle or Square
     * icons, and any item in groupItems may be null.
     */
    data class SalePageGroup(
        val groupTitle: String? = null,
        val groupIconStyle: SalePageGroupIconStyle? = null,
        val groupItems: List<GroupItem?>? = null,
    )

    /**
     * One member of a group: its sale page id, title and link, all optional.
     * SalePageFromSearch.SalePageGroup lists these too.
     */
    data class GroupItem(val salePageId: Int? = null, val itemTitle: String? = null, val itemUrl: String? = null)
}
