package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.R
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.global.config.NyConfigV2
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Loads the page (settings, cards, balance, first transactions) and later transaction pages, and
 * tells the view what to show. [totalCount] of the last full load bounds the paging.
 */
class MemberLoyaltyPointPresenter(
    private val manager: MemberLoyaltyPointManager,
    private val view: MemberLoyaltyPointContract.View,
    private val disposables: CompositeDisposableHelper,
) : MemberLoyaltyPointContract.Presenter {
    private var totalCount = 0

    override fun loadData(isRefresh: Boolean) {
        // The view's showRetryError puts the progress bar over the page; a pull shows its own spinner.
        if (!isRefresh) view.showRetryError()
        disposables.add(
            manager.getLoyaltyPoints(NyConfigV2.getShopId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it) }, { onLoadError(it) })
        )
    }

    private fun show(data: MemberLoyaltyPointWrapper) {
        view.hideProgress()
        view.showProgress()
        val cards = data.memberCards
        val selected = cards.firstOrNull { it.isSelected } ?: cards.firstOrNull()
        if (selected?.cardNo != null) {
            view.showMemberCards(cards)
            view.showMemberDefaultCardSection(selected, cards.size > 1)
        } else {
            // The view's showNetworkError hides the card section.
            view.showNetworkError()
        }
        data.totalBalancePoint?.let {
            view.showTotalPoint(it.TotalBalancePoint)
            view.showPoint(it.EarliestExpirePoint)
            view.showExpireDate(it.EarliestExpireDateTime)
        }
        if (manager.showPointExchangeECoupon) view.showCouponButton() else view.showPointEmpty()
        // The view's showRefreshDone shows the point swap entry.
        if (manager.showPointSwapEntry) view.showRefreshDone() else view.hideSwapSection()
        view.showLoading()
        totalCount = data.totalCount
        view.appendTransactionList(data.transactions, totalCount)
        view.showPointInfoList(data.totalBalancePoint?.PointInfoList.orEmpty())
    }

    private fun onLoadError(throwable: Throwable) {
        view.hideProgress()
        view.showProgress()
        ApiErrorHandler.handle(throwable)
        if (throwable is ApiErrorException) {
            view.setEmptyTextVisible(true)
        } else {
            view.showErrorMessage(R.string.member_loyalty_point_load_error)
        }
    }

    /** [startIndex] is the number of rows shown; nothing is asked once all [totalCount] are there. */
    override fun loadTransactions(startIndex: Int) {
        if (startIndex >= totalCount) return
        disposables.add(
            manager.fetchTransactionInfo(NyConfigV2.getShopId(), startIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showTransactionList(it, totalCount) }, { ApiErrorHandler.handle(it) })
        )
    }

    override fun selectCard(cardCode: String) {
        manager.membershipCardCode = cardCode
    }
}
