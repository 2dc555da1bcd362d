package com.torlanix.data.model.salepagev2info

import com.torlanix.core.model.bffmodel.scalar.MetaField
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.core.model.salepagev2info.PointsPayPairs
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.salepagegroup.SalePageGroup
import com.torlanix.data.model.salepage.SKUPropertySet
import com.torlanix.data.model.salepage.SalePageImage
import com.torlanix.data.model.salepage.SalePageMajor
import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.promotion.discount.PromotionDisplaySetting
import java.math.BigDecimal

/** A sale page as GetSalePageV2Info answers it (Data); missing fields keep these defaults. */
class SalePageWrapper(
    val salePageId: Int = 0,
    val title: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val suggestPrice: BigDecimal = BigDecimal.ZERO,
    val minPrice: BigDecimal = BigDecimal.ZERO,
    val maxPrice: BigDecimal = BigDecimal.ZERO,
    val minSuggestPrice: BigDecimal = BigDecimal.ZERO,
    val maxSuggestPrice: BigDecimal = BigDecimal.ZERO,
    /** A SalePageStatus name: Normal, NoStart, SoldOut, IsClosed, UnListing. */
    val statusDef: String = "Normal",
    val soldOutActionType: String = "",
    val hiddenCode: String? = null,
    val isHiddenSalePage: Boolean = false,
    val isRestricted: Boolean = false,
    val isShareToBuy: Boolean = false,
    val isSalePageBundle: Boolean = false,
    val isPointsPayProduct: Boolean = false,
    val isAPPOnlyPromotion: Boolean = false,
    val isPurchaseExtra: Boolean = false,
    val canOverseaShipping: Boolean = false,
    val isComingSoon: Boolean = false,
    val isActivityInfoFlag: Boolean = false,
    val isShowTradesOrderList: Boolean = false,
    val isShowStockQty: Boolean = false,
    val isShowSoldQty: Boolean = false,
    val isShowSellingStartDateTime: Boolean = false,
    val isEnableBookingPickupDate: Boolean = false,
    val isDisplayExcludeECouponDiscount: Boolean = false,
    val stockQty: Int = 0,
    val soldQty: Int = 0,
    val shopCategoryId: Int = 0,
    val shopCategoryText: String = "",
    val serviceTye: String? = null,
    val freeShippingTag: String? = null,
    val tradesOrderListUri: String? = null,
    val firstScreenLeadingYoutubeURL: String? = null,
    val firstScreenTailingYoutubeURL: String? = null,
    val purchaseExtraAmountThreshold: BigDecimal = BigDecimal.ZERO,
    val prepareDays: Int = 0,
    val locationId: Int = 0,
    val sellingStartDateTime: TorlanixDate? = null,
    val listingStartDateTime: TorlanixDate? = null,
    val availablePickupStartDateTime: TorlanixDate? = null,
    val availablePickupEndDateTime: TorlanixDate? = null,
    val mainImageList: List<SalePageImage> = emptyList(),
    val imageList: ArrayList<SalePageImage> = ArrayList(),
    val majorList: ArrayList<SalePageMajor> = ArrayList(),
    @get:JvmName("getSKUPropertySetList")
    val skuPropertySetList: List<SKUPropertySet> = emptyList(),
    val payProfileTypeDefList: ArrayList<String> = ArrayList(),
    val displayTagGroups: List<DisplayTagGroup> = emptyList(),
    val displayPointsPayPairs: List<DisplayPointsPayPairs> = emptyList(),
    val salePageGroup: SalePageGroup? = null,
    val shortDescription: String? = "",
    val subDescript: String? = "",
    val gifts: List<String>? = emptyList(),
    val promotions: List<Promotion> = emptyList(),
    val salePageInfo: SalePageInfo = SalePageInfo(),
    val pointsPayPairs: List<PointsPayPairs> = emptyList(),
    val promotionPriceList: List<PromotionPrice> = emptyList(),
    val metaFields: Map<String, MetaField> = emptyMap(),
    /** The pay types the page takes (PayType names). */
    val payProfileTypeList: List<String> = emptyList(),
    /** The credit-card installment plans (payment counts) the page offers. */
    val installmentList: List<Installment>? = null,
    /** Details of the page's pay types (declaration, card brands, display name). */
    val payProfileTypes: List<PayProfileType>? = null,
    val isEnableComingSoon: Boolean = false,
) {
    /** Java callers' name for [isEnableComingSoon]. */
    fun enableIsComingSoon(): Boolean = isEnableComingSoon

    /** A promotion of the page and whom it targets. */
    class Promotion(
        val promotionId: Int = 0,
        val name: String = "",
        val promotionEngineTargetMemberType: TargetMemberType? = null,
        val promotionTargetMemberTierList: List<MemberTier> = emptyList(),
        val promotionEngineMemberCollectionId: String? = null,
        val displaySetting: PromotionDisplaySetting? = null,
        val targetRegionTypeDef: String? = null,
    )

    /** A member tier a promotion targets. */
    class MemberTier(val crmShopMemberCardName: String = "")

    /** Where the page sells (isOnlyInStore: in physical stores only). */
    class SalePageInfo(val data: Data = Data()) {
        class Data(val isOnlyInStore: Boolean = false)
    }

    /** With SKU points pay: true when some pair of points and price can be bought. */
    fun shouldShowWhenDisplayPointsPayProduct(): Boolean = isPointsPayProduct && displayPointsPayPairs.isNotEmpty()

    /** True when the page offers a choice of specs (some SKU has a spec text). */
    fun hasSKU(): Boolean = skuPropertySetList.any { it.PropertyNameSet.isNotEmpty() }

    /** The sale page's main picture (the first of mainImageList), "" when it has none. */
    val picURL: String get() = mainImageList.firstOrNull()?.PicUrl.orEmpty()

    /** Java callers' name for [isPurchaseExtra]. */
    fun getIsPurchaseExtra(): Boolean = isPurchaseExtra

    /** The ReturnCode of the GetSalePageV2Info answer the page was read from (see SalePageV2Info). */
    var salePageV2InfoReturnCode: String = ""
}
