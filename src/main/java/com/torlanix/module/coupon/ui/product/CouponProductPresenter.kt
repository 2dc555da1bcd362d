package com.torlanix.module.coupon.ui.product

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointService
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CollectCouponException
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.share.NyShare
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import com.torlanix.graphql.api.fragment.SalePage as SalePageFragment

/**
 * Loads the coupon [couponId] (the member's copy [slaveId], or the one collected; 0 and a point coupon: the shop's,
 * exchanged anew each time) and the products it applies to, by category and page; collects the coupon for the
 * member or exchanges it for points, and shares it. [from] is the entry that opened the page.
 */
class CouponProductPresenter(
    private val couponId: Long,
    private val slaveId: Long,
    private val from: String,
    private val disposables: CompositeDisposableHelper,
) : CouponProductContract.Presenter {
    private var view: CouponProductContract.View? = null
    private var coupon: Coupon? = null

    /** The member's point balance for a point coupon of the shop's; null for a guest or another coupon. */
    private var points: BigDecimal? = null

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
        disposables.add(CouponManager.getDetail(shopId, couponId, slaveId).flatMap(::withPoints).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.hideProgressDialog()
            view?.hideCategoryLoading()
            // A gift coupon reached from an entry not of gift coupons reopens as one, by how it is got.
            if (it.isGiftType && from !in GIFT_COUPON_ENTRIES) {
                view?.showPointExchange(it.isPointType)
                return@subscribe
            }
            showCoupon(it)
            // Back from the login, the products come once the collect has answered: its limitation row must come before them.
            if (isCollectAfterLogin && it.status == Coupon.Status.AVAILABLE) onCouponActionClick(it) { fetchProduct() } else fetchProduct()
        }, {
            view?.hideProgressDialog()
            // The view's "category loading" layout is its reload screen (Reload, Go to home).
            view?.showCategoryLoading()
            view?.showError(it.message.orEmpty())
        }))
    }

    /**
     * [coupon], once the member's balance is known when it is a point coupon of the shop's (a guest has none); a balance
     * the server refuses (not API0001) fails the load, as MemberLoyaltyPointManager's does.
     */
    private fun withPoints(coupon: Coupon): Single<Coupon> =
        if (!coupon.isPointType || coupon.memberCouponId > 0 || !LoginStatusHelper.isLoggedIn()) Single.just(coupon).doOnSuccess { points = null }
        else MemberLoyaltyPointService().getTotalBalancePoint(shopId, null).firstOrError().map {
            if (ReturnCodeType.API0001.toString() != it.returnCode) throw ApiErrorException(it.message)
            points = it.getData()?.TotalBalancePoint ?: BigDecimal.ZERO
            coupon
        }

    private fun showCoupon(coupon: Coupon) {
        coupon.status = statusOf(coupon, System.currentTimeMillis())
        this.coupon = coupon
        view?.showCollectSuccess(coupon)
        view?.showCouponDetail(coupon)
        view?.showTags(coupon.tags.orEmpty())
        if (coupon.status == Coupon.Status.COLLECTED || coupon.status == Coupon.Status.EXCHANGED) view?.showCouponCollected(coupon)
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

    /** The bottom action: an available coupon is collected, a point coupon exchanged, for the member (who is logged in by now); then [then]. */
    fun onCouponActionClick(coupon: Coupon, then: () -> Unit = {}) {
        val take = when (coupon.status) {
            Coupon.Status.AVAILABLE -> CouponManager.collect(shopId, coupon.couponId)
            Coupon.Status.CAN_POINT_EXCHANGE -> CouponManager.exchangeByPoint(shopId, coupon.couponId)
            else -> return
        }
        view?.showRetry()
        disposables.add(take.observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.hideRefreshing()
            view?.hideContent()
            showCoupon(it)
            then()
        }, {
            view?.hideRefreshing()
            view?.showCollectError(CollectCouponException(CollectCouponException.ErrorType.SERVER, it.message.orEmpty()))
            then()
        }))
    }

    fun shareCoupon(context: Context, description: String, link: String, @Suppress("UNUSED_PARAMETER") couponId: Long) {
        NyShare.Builder().setTitle(description).setUrl(link).build().share(context)
    }

    /**
     * The member's copy is collected (a point coupon's exchanged) until used; a shop coupon is collectable within its
     * collect and use periods, a point coupon exchangeable when the member's points cover its cost (a guest logs in first).
     */
    private fun statusOf(coupon: Coupon, now: Long): Coupon.Status = when {
        coupon.memberCouponId > 0 -> when {
            !coupon.isRedeemable -> Coupon.Status.USED
            coupon.isPointType -> Coupon.Status.EXCHANGED
            else -> Coupon.Status.COLLECTED
        }
        coupon.collectStartDate?.let { now < it.timeLong } == true -> Coupon.Status.BEFORE_COLLECT_TIME
        coupon.collectEndDate?.let { now > it.timeLong } == true -> Coupon.Status.AFTER_COLLECT_TIME
        coupon.useEndDate?.let { now > it.timeLong } == true -> Coupon.Status.AFTER_USE_TIME
        coupon.isPointType -> {
            val cost = coupon.pointCost
            val points = points
            when {
                cost == null -> Coupon.Status.COUPON_CANNOT_GET_POINT_INFO
                points == null || points >= BigDecimal(cost) -> Coupon.Status.CAN_POINT_EXCHANGE
                else -> Coupon.Status.POINT_NOT_ENOUGH
            }
        }
        else -> Coupon.Status.AVAILABLE
    }

    private companion object {
        /** The entries that open a gift coupon as one (CouponProductFragment.showPointExchange and the gift lists). */
        val GIFT_COUPON_ENTRIES = setOf(
            "arg_from_gift_detail", "arg_from_my_gift_coupon", "arg_from_point_exchange_gift_coupon", "arg_from_direct_gift_coupon_list",
            "arg_from_shopping_cart_gift_coupon", "arg_from_shopping_cart_gift_coupon_point_exchange",
        )
    }
}
