/*
 * One model class for each first-screen row type, each an IProduct so the adapter can hold them in
 * one list and pick a holder by class. Most are plain value holders without equals, so the
 * adapter's spacing map tells them apart by object identity. The recommend and pull-up rows have
 * var fields that can be changed in place before the row is rebound.
 */
package com.torlanix.product.firstscreen.model

import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.product.IProduct
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel
import com.torlanix.staffboard.RelatedWorksClickListener

// The rows of the product first screen, in the order ProductFirstScreenFragment adds them.

/** The "choose a spec" bar; tappable unless share-to-buy turned alerting off. */
class ProductSKUModel(val isAlertEnabled: Boolean, val isStoreStockQueryEnabled: Boolean, val isOnlyInStore: Boolean) : IProduct {
    /**
     * Both read only isAlertEnabled; the store-stock flags do not affect them.
     */
    val isEnabled: Boolean get() = isAlertEnabled
    val isClickable: Boolean get() = isAlertEnabled
}

/**
 * Carries no data; its class alone selects the divider layout.
 */
class ProductDividerModel : IProduct

class SalePageBundleModel(val salePageId: String, val hiddenCode: String?, val bundleInfoList: List<BundleInfoData>, val isShareToBuy: Boolean) : IProduct

class ProductSpecChartModel(val title: String) : IProduct

class ProductStoreStockModel(val title: String) : IProduct

/** Pay and delivery ways ([deliveryData]) and the free-shipping line. */
class ProductDeliveryModel(val deliveryData: List<String>?, val freeShippingText: String?) : IProduct

/** The "applicable activities" header; its detail rows come from [toDetailViewModels]. */
class ProductApplicableActivityHeaderModel(val count: Int, val activities: List<ProductApplicableActivityDetailModel>) : IProduct {
    /**
     * Maps the list passed in, not the activities property, so the caller chooses which activities
     * become detail rows.
     */
    fun toDetailViewModels(activities: List<ProductApplicableActivityDetailModel>): List<IProduct> =
        activities.map { ProductApplicableActivityDetailViewModel(it) }
}

class ProductAdModel(val text: String) : IProduct

class ProductBrandTagModel(val salePageId: String, val brands: List<RelatedBrandInfo>) : IProduct

class ProductStaffBoardModel(val title: String, val cards: List<StaffBoardCardData>, val listener: RelatedWorksClickListener) : IProduct

/**
 * products is untyped, so the holder must cast each element itself.
 */
class AddOnsModel(val salePageId: String, val limit: Int, val products: List<*>) : IProduct

class ProductSmartTagModel(val tags: List<Android_smartTagDataQuery.Tag>, val salePageId: Int) : IProduct

/**
 * Because the fields are var, the same row object can be updated when recommendations load. It
 * keeps its spacing entry, since the map is keyed by that object.
 */
class ProductRecommendProductModel(var isLoading: Boolean, var recommendProductWrapper: RecommendProductWrapper?) : IProduct

/**
 * isVisible can be flipped in place, and the row then needs a rebind to show the change.
 */
class ProductPleasePullUpModel(var isVisible: Boolean) : IProduct
