package com.torlanix.data.bffmodel.shopcategory

import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair
import com.torlanix.data.model.displaytag.toDisplayTagGroupList
import com.torlanix.data.model.promotionprice.toPricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.core.model.salepagegroup.SalePageGroup
import com.torlanix.core.model.salepagegroup.SalePageGroupIconStyle
import com.torlanix.data.model.saleschannel.SalesChannel
import com.torlanix.data.model.saleschannel.isOnlyInStore
import com.torlanix.graphql.api.fragment.SalePage as SalePageFragment
import java.math.BigDecimal

/**
 * A shop-category sale page read from the GraphQL SalePage fragment; missing values read as empty,
 * zero or false, an unknown price display type as Price (the rules of PriceDisplayTypeConverter and
 * SalePageGroupConverter).
 */
class SalePage(private val data: SalePageFragment) {
    val isDynamicPic: Boolean get() = data.isDynamicPic == true

    fun getSalePageId() = data.salePageId ?: 0
    fun getTitle() = data.title
    fun getPicList() = data.picList?.filterNotNull()
    fun getDynamicPicUrl() = data.dynamicPicUrl
    fun getPicUrl() = data.picUrl
    fun getPrice() = data.price.toDecimal()
    fun getSuggestPrice() = data.suggestPrice.toDecimal()
    fun getPriceDisplayType() = PriceDisplayType.entries.find { it.raw == data.priceDisplayType?.rawValue } ?: PriceDisplayType.Price
    fun getPairsPrice() = data.pairsPrice.toDecimal()
    fun getPairsPoints() = data.pairsPoints ?: 0
    fun getDisplayPointsPayPairs() = data.displayPointsPayPairsList?.filterNotNull()
        ?.map(::DisplayPointsPayPair)
    fun getDisplayTags() = data.displayTags?.filterNotNull().toDisplayTagGroupList()
    fun isSoldOut() = data.isSoldOut == true
    fun isComingSoon() = data.isComingSoon == true
    fun getSellingStartDateTime() = data.sellingStartDateTime ?: NyTimestamp(0L)
    fun getListingStartDateTime() = data.listingStartDateTime ?: NyTimestamp(0L)
    fun isShowSellingStartDateTime() = data.isShowSellingStartDateTime == true
    fun isEnableIsComingSoon() = data.enableIsComingSoon == true
    fun getSoldOutActionType() = data.soldOutActionType
    fun getSellingQty() = data.sellingQty
    fun getSalePageGroup() = data.salePageGroup?.let { group ->
        SalePageGroup(
            group.groupTitle.orEmpty(),
            SalePageGroupIconStyle.from(group.groupIconStyle?.rawValue),
            group.groupItems.orEmpty().map { SalePageGroup.GroupItem(it?.salePageId ?: 0, it?.itemTitle.orEmpty(), it?.itemUrl.orEmpty()) },
        )
    }
    fun getPromotionPrices() = data.promotionPrices.orEmpty().map { it.toPricePromotion() }
    fun isRestricted() = data.isRestricted == true
    fun getMetafields() = data.metafields
    fun isOnlyInStore() = SalesChannel(data.salesChannel).isOnlyInStore

    private fun Double?.toDecimal() = this?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO
}
