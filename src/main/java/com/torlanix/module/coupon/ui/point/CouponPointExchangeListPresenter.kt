/*
 * Backs the point-exchange list. loadData fetches the member's point balance and the shop's point
 * coupons together. show turns them into rows: a separator, one ticket per coupon and a closing
 * my-coupons button. exchangeCoupon trades one coupon for points and reports the member's copy.
 * The view is attached and detached around these calls, and every callback checks it, so results
 * that come after detachView are dropped.
 */
package com.torlanix.module.coupon.ui.point

import android.content.Context
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.memberzone.TotalBalancePointData
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointService
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.service.GetCouponPointListException
import com.torlanix.module.coupon.ui.list.wrapper.CouponListItem
import com.torlanix.module.coupon.ui.point.viewholder.type.CouponPointExchangeListMyCouponBtn
import com.torlanix.module.coupon.ui.point.viewholder.type.CouponPointExchangeListSeparator
import com.torlanix.module.coupon.ui.point.viewholder.type.PointExchangeCouponTicket
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.math.BigDecimal

/**
 * Loads the member's point balance and the coupons the shop gives for points (each marked
 * exchangeable when the balance covers its cost), and exchanges one.
 */
class CouponPointExchangeListPresenter(
    private val context: Context,
    private val disposables: CompositeDisposableHelper,
) : CouponPointExchangeListContract.Presenter {
    /**
     * Null while detached.
     */
    private var view: CouponPointExchangeListContract.View? = null
    private val pointService = MemberLoyaltyPointService()

    /** The balance of the last load; null until one arrives. */
    var totalPoint: BigDecimal? = null
        private set

    override fun attachView(view: CouponPointExchangeListContract.View) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    fun loadData() {
        val shopId = NyConfigV2.getShopId()
        view?.showLoading()
        // A balance the server refuses (not API0001) fails the load, as MemberLoyaltyPointManager's does.
        val balance = pointService.getTotalBalancePoint(shopId, null).firstOrError().map {
            if (ReturnCodeType.API0001.toString() != it.returnCode) throw ApiErrorException(it.message)
            it.getData() ?: TotalBalancePointData()
        }
        // The zip waits for both requests; if either one fails, the loading is hidden and the load
        // error dialog is shown, and nothing from the other request is displayed.
        disposables.add(
            Single.zip(balance, CouponManager.getPointExchangeList(shopId), BiFunction { b: TotalBalancePointData, c: List<Coupon> -> b to c })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (b, coupons) -> show(b, coupons) }, { view?.run { hideLoading(); showLoadErrorDialog() } }),
        )
    }

    private fun show(balance: TotalBalancePointData, coupons: List<Coupon>) {
        // A result that arrives after detachView is dropped and leaves totalPoint unchanged.
        val view = view ?: return
        view.hideLoading()
        totalPoint = balance.TotalBalancePoint
        view.showTotalPoint(balance.TotalBalancePoint)
        view.showEarliestExpirePoint(balance.EarliestExpirePoint)
        view.showExpireDate(balance.EarliestExpireDateTime)
        // With no coupons, the EMPTY error replaces the list, but the balance has already been
        // shown.
        if (coupons.isEmpty()) {
            view.showPointListError(GetCouponPointListException(GetCouponPointListException.Type.EMPTY))
            return
        }
        // A ticket is exchangeable when its cost is at most the balance: a cost of 300 with a
        // balance of 500 gives true, and with a balance of 200 gives false.
        val items = ArrayList<CouponListItem>()
        items.add(CouponPointExchangeListSeparator(context.getString(R.string.coupon_point_exchange_list_section)))
        // A coupon with no cost is not available, as its page says (COUPON_CANNOT_GET_POINT_INFO).
        coupons.forEach { items.add(PointExchangeCouponTicket(it, it.pointCost?.let { cost -> BigDecimal(cost) <= balance.TotalBalancePoint } == true)) }
        items.add(CouponPointExchangeListMyCouponBtn(context.getString(R.string.coupon_point_exchange_my_coupons)))
        view.showCouponList(items)
    }

    /** Exchanges [coupon]; the server deducts its points. The error's message is shown when it refuses. */
    fun exchangeCoupon(coupon: Coupon, channel: CouponManager.CouponExchangeChannel) {
        // The loading stays over the list until the exchange answers.
        view?.showLoading()
        disposables.add(
            CouponManager.exchangeByPoint(NyConfigV2.getShopId(), coupon.couponId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mine ->
                    mine.exchangeChannel = channel
                    // The channel is stamped on the member's copy before the view receives it,
                    // together with the copy's extra code.
                    view?.run { hideLoading(); showExchangeSuccess(mine, mine.extraCode) }
                }, { e ->
                    view?.run { hideLoading(); showErrorMessage(e.message ?: context.getString(R.string.coupon_offline_error_system_error_msg)) }
                }),
        )
    }
}
