package com.torlanix.product

import com.torlanix.core.model.bffmodel.scalar.MetaField
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.core.model.salepagev2info.PointsPayPairs
import com.torlanix.data.model.salepage.SalePageImage
import com.torlanix.data.model.salepage.SalePageMajor
import com.torlanix.data.model.salepagev2info.PromotionPrice
import com.torlanix.product.data.SpecChartViewData
import java.math.BigDecimal

/** The product page host hears how far the first screen has scrolled and moves to the second. */
interface FirstScreenScrollListener {
    fun onFirstScreenScroll(scrollY: Int)
    fun scrollToSecondScreen()
}

/** The product page host opens web content and the size chart. */
interface ProductPageWebViewNavigator {
    fun navigateToWebView(content: String)
    fun openSpecChart(specChartViewData: SpecChartViewData)
}

/** The product page host shows the SKU (spec) dialog. */
interface ProductPageSKUShower {
    fun showSkuDialog()
}

/** The product page host loads another sale page of the same group in place. */
interface SalePageGroupControl {
    fun onSalePageChanged(salePageId: Int)
}

/**
 * One row of the product first screen. The sale-page facts below are what the pager row
 * (ProductViewPagerModel) carries; other rows keep the empty defaults.
 */
interface IProduct {
    fun getImageSource(): Int = 0
    fun isDisplayExcludeECouponDiscount(): Boolean = false
    fun isOrderable(): Boolean = false
    fun isPurchaseExtra(): Boolean = false
    fun isShowSoldQty(): Boolean = false
    fun getListingStartTimestamp(): NyTimestamp? = null
    fun getLocationId(): Int = 0
    fun getSalePageImages(): ArrayList<SalePageImage> = ArrayList()
    fun getMajorList(): ArrayList<SalePageMajor> = ArrayList()
    fun getMaxPrice(): BigDecimal = BigDecimal.ZERO
    fun getPromotionOptions(): List<String> = emptyList()
    fun getMetaFields(): Map<String, MetaField> = emptyMap()
    fun getMinPrice(): BigDecimal = BigDecimal.ZERO
    fun getMinSuggestPrice(): BigDecimal = BigDecimal.ZERO
    fun getPointsPayPairs(): List<PointsPayPairs> = emptyList()
    fun getPrepareDays(): Int = 0
    fun getPrice(): BigDecimal = BigDecimal.ZERO
    fun getPromotionPrices(): List<PromotionPrice> = emptyList()
    fun getPurchaseExtraAmountThreshold(): BigDecimal = BigDecimal.ZERO
}
