package com.torlanix.product.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The review summary shown on the product page; [empty] when the shop has no reviews. */
@Parcelize
data class SalePageReviewPreview(val rating: Double = 0.0, val count: Int = 0) : Parcelable {
    companion object {
        @JvmStatic
        fun empty() = SalePageReviewPreview()
    }
}

/** One promotion that applies to the sale page, with the tag text it shows. */
data class PromotionInfo(val promotionId: Long = 0, val promotionType: String = "", val tagText: String = "")

/** The promotion types named on the product page. */
object SalePagePromotion {
    const val RestrictedPurchasesByMember = "RestrictedPurchasesByMember"
}

/** The activity info of a sale page: whether it takes part in activities, and their promotions. */
data class SalePageListingAdditionalInfo(
    val isActivityInfoFlag: Boolean = false,
    val promotionInfoList: List<PromotionInfo> = emptyList(),
    val restrictedPurchaseTag: String? = null,
    val specChartData: SpecChartData? = null,
)

/** A size chart linked from the product page (opened as a web page at [url]). */
@Parcelize
data class SpecChartViewData(
    val title: String? = null,
    val chartId: String? = null,
    val chartType: String? = null,
    val url: String? = null,
    val content: String? = null,
) : Parcelable

/** The size chart the SKU dialog shows. */
@Parcelize
data class SpecChartData(val title: String?, val chartId: String?, val chartType: String?) : Parcelable

/** Add-on products offered with the sale page, at most [limit] of them per order. */
@Parcelize
data class SalePageAddOnsInfo(val addOnsProducts: List<AddOnsProduct> = emptyList(), val limit: Int = 0) : Parcelable

/** One sale page of a bundle and its state; a bundle with rules shows the bundle discount row. */
@Parcelize
data class BundleInfoData(
    val salePageId: Int = 0,
    val isUnavailable: Boolean = false,
    val isUnableToBuy: Boolean = false,
    val isSoldOut: Boolean = false,
    val discountRule: String? = null,
    val priceRule: String? = null,
    val giftRule: String? = null,
) : Parcelable {
    fun hasDiscountRule() = !discountRule.isNullOrEmpty()
    fun hasPriceRule() = !priceRule.isNullOrEmpty()
    fun hasGiftRule() = !giftRule.isNullOrEmpty()
}

/** A brand related to the sale page, shown as a tag. */
data class RelatedBrandInfo(val id: String = "", val name: String = "")
