/*
 * Holds the calls the sale page list presenter makes on its page while loading, paging and
 * filtering. A first page comes through onSalePageListLoaded with blocks A and C as loading
 * places, then their own calls fill them; later pages come through onProductCardsLoaded.
 */
package com.torlanix.category.salepagelist

import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.share.NyShare

/** What the sale page list presenter tells its page. */
interface SalePageListContract {
    interface View {
        fun showLoading()
        fun hideLoading()
        /**
         * The code is the response's ReturnCode when it has no Data, or else the failing
         * exception's class name.
         */
        fun showErrorMessage(errorCode: String)
        fun onCategoryInfoLoaded(categoryName: String, statusDef: String, listModeDef: String)
        fun onOrderByLoaded(orderBy: OrderByEnum?, isCuratorable: Boolean)
        fun onSalePageListLoaded(
            header: LayoutTemplateData?,
            productCards: List<ProductCardEntity>,
            recommendProductsA: SalePageListRecommendProductAWrapper?,
            recommendProductsC: SalePageListRecommendProductCWrapper?,
        )
        fun onProductCardsLoaded(data: List<ProductCardEntity>)
        fun onSmartTagsLoaded(tags: List<Android_smartTagDataQuery.Tag>)
        fun onRecommendProductsALoaded(wrapper: SalePageListRecommendProductAWrapper)
        /**
         * Comes only after a page with which the loaded count reaches the total.
         */
        fun onRecommendProductsBLoaded(wrapper: SalePageListRecommendProductBWrapper)
        fun onRecommendProductsCLoaded(wrapper: SalePageListRecommendProductCWrapper)
        fun onGridViewOptionLoaded(option: ProductCardGridViewOption)
        fun onCategoryNavLoaded(entity: List<CategoryDisplay>, currentCategoryId: Int)
        fun onPromotionsLoaded(promotionList: List<ShopCategoryPromotion>)
        fun onSubCategoriesLoaded(subCategoryWrappers: List<SubCategoryWrapper>, displayRowNumber: Int)
        /**
         * The count is the price bounds set plus every selected tag: a minimum price and two pay
         * types give 3.
         */
        fun updateFilterButton(isEnable: Boolean, selectedOptionCount: Int)
        fun showShare(share: NyShare)
        /**
         * Called instead of loading smart tags when the list is a home tab.
         */
        fun hideFloatingToolbox()
    }
}
