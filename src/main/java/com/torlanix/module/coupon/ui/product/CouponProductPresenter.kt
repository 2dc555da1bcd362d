package com.torlanix.module.coupon.ui.product

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CollectCouponException
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.share.NyShare
import io.reactivex.android.schedulers.AndroidSchedulers
import com.torlanix.graphql.api.fragment.SalePage as SalePageFragment

/**
 * Loads the coupon [couponId] (the member's copy once collected) and the products it applies to,
 * by category and page; collects the coupon for the member, and shares it.
 */
class CouponProductPresenter(
    private val couponId: Long,
    private val disposables: CompositeDisposableHelper,
) : CouponProductContract.Presenter {
    private var view: CouponProductContract.View? = null
    private var coupon: Coupon? = null

    /** The product count of the list shown (0 until its first page has come): a load-more asks only for products past those shown. */
    private var productTotal = 0
    private val shopId get() = NyConfigV2.getShopId()

    override fun attachView(view: CouponProductContract.View) {
        this.view = view
    }

    override fun detachView() {
        disposables.clear()
        view = null
    }

    /** Reloads the coupon and its first products; [isCollectAfterLogin]: back from the login the collect action asked for, so a collectable coupon is collected now. */
    fun loadData(isCollectAfterLogin: Boolean) {
        view?.showProgress()
        disposables.add(CouponManager.getDetail(shopId, couponId).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.hideProgressDialog()
            view?.hideCategoryLoading()
            showCoupon(it)
            if (isCollectAfterLogin && it.status == Coupon.Status.AVAILABLE) onCouponActionClick(it)
            fetchProduct()
        }, {
            view?.hideProgressDialog()
            // The view's "category loading" layout is its reload screen (Reload, Go to home).
            view?.showCategoryLoading()
            view?.showError(it.message.orEmpty())
        }))
    }

    private fun showCoupon(coupon: Coupon) {
        coupon.status = statusOf(coupon, System.currentTimeMillis())
        this.coupon = coupon
        view?.showCollectSuccess(coupon)
        view?.showCouponDetail(coupon)
        view?.showTags(coupon.tags.orEmpty())
        if (coupon.status == Coupon.Status.COLLECTED) view?.showCouponCollected(coupon)
    }

    override fun fetchProduct(categoryId: Int, startIndex: Int, maxCount: Int, isLoadMore: Boolean) {
        if (isLoadMore && startIndex >= productTotal) return
        disposables.add(CouponManager.getSalePageList(shopId, couponId, categoryId, startIndex, maxCount)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ showProducts(it, categoryId, startIndex, isLoadMore) }, {
                view?.showError(it.message.orEmpty())
            }))
    }

    private fun showProducts(data: JsonObject, categoryId: Int, startIndex: Int, isLoadMore: Boolean) {
        val view = view ?: return
        val total = data.get("TotalCount").asInt
        productTotal = total
        val pages = data.getAsJsonArray("SalePages").map { SalePage(Gson().fromJson(it, SalePageFragment::class.java)) }
        if (!isLoadMore) {
            // A coupon with no products at all (e.g. one used in store) shows the empty row instead.
            if (total == 0 && categoryId == 0) {
                view.hideCategory()
                view.showCouponUpdate(coupon)
                return
            }
            val categories = data.getAsJsonArray("Categories").map { it.asJsonObject }.map { Category(it.get("id").asInt, it.get("name").asString) }
            view.showCategories(categories)
            categories.firstOrNull { it.id == categoryId }?.let { view.showCategoryDetail(it) }
        }
        view.showProducts(pages, isLoadMore)
        view.showCount(total)
        if (startIndex + pages.size >= total) view.showNoMoreData()
    }

    /** The bottom action: an available coupon is collected for the member (who is logged in by now). */
    fun onCouponActionClick(coupon: Coupon) {
        if (coupon.status != Coupon.Status.AVAILABLE) return
        view?.showRetry()
        disposables.add(CouponManager.collect(shopId, coupon.couponId).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.hideRefreshing()
            view?.hideContent()
            showCoupon(it)
        }, {
            view?.hideRefreshing()
            view?.showCollectError(CollectCouponException(CollectCouponException.ErrorType.SERVER, it.message.orEmpty()))
        }))
    }

    fun shareCoupon(context: Context, description: String, link: String, @Suppress("UNUSED_PARAMETER") couponId: Long) {
        NyShare.Builder().setTitle(description).setUrl(link).build().share(context)
    }

    /** The member's copy is collected until used; a shop coupon is collectable within its collect and use periods. */
    private fun statusOf(coupon: Coupon, now: Long): Coupon.Status = when {
        coupon.memberCouponId > 0 -> if (coupon.isRedeemable) Coupon.Status.COLLECTED else Coupon.Status.USED
        coupon.collectStartDate?.let { now < it.timeLong } == true -> Coupon.Status.BEFORE_COLLECT_TIME
        coupon.collectEndDate?.let { now > it.timeLong } == true -> Coupon.Status.AFTER_COLLECT_TIME
        coupon.useEndDate?.let { now > it.timeLong } == true -> Coupon.Status.AFTER_USE_TIME
        else -> Coupon.Status.AVAILABLE
    }
}
