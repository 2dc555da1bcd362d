package com.torlanix.module.coupon.ui.product

import com.torlanix.BasePresenter
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CollectCouponException

/**
 * Declares the two sides of the coupon product screen. View lists what the presenter can ask the
 * screen to show or hide: coupon state, loading indicators, categories, products, tags and errors.
 * Presenter extends BasePresenter<View> and adds paged product fetching.
 */
interface CouponProductContract {

    interface View {
        fun showCouponDetail(coupon: Coupon)
        fun showCollectSuccess(coupon: Coupon)
        fun showPointExchange(isPointExchange: Boolean)
        fun showCollectError(collectCouponException: CollectCouponException)

        fun showLoading()
        /**
         * The default forwards to dismissLoadingDialog, so an implementer that overrides only
         * dismissLoadingDialog covers both calls.
         */
        fun hideLoading() = dismissLoadingDialog()
        fun showRefreshing()
        fun hideRefreshing()
        fun showProgress()
        fun hideProgressDialog()

        fun showCategories(categoryList: List<Category>)
        fun showCategoryLoading()
        fun hideCategoryLoading()

        fun showCategoryDetail(category: Category)
        fun hideCategory()

        fun showProducts(productList: List<SalePage>, isFromLoadMore: Boolean)

        fun showTags(data: List<String>)

        fun showNoMoreData()
        fun showEmptyState()
        fun dismissLoadingDialog()

        fun showCouponUpdate(coupon: Coupon?)

        fun showRetry()
        fun showCount(count: Int)
        fun showError(msg: String)
        fun showMessage(msg: String)

        fun showCouponCollected(coupon: Coupon)
        fun hideContent()
    }

    enum class Action {
        COLLECT, NON_COLLECT, NO_SHOW
    }

    interface Presenter : BasePresenter<View> {

        /**
         * A bare fetchProduct() call passes categoryId 0, startIndex 0, maxCount 100 and
         * isLoadMore false.
         */
        fun fetchProduct(
            categoryId: Int = 0,
            startIndex: Int = 0,
            maxCount: Int = 100,
            isLoadMore: Boolean = false,
        )
    }
}
