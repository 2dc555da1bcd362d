/*
 * Declares the presenter and view contract for the loyalty-point screen. The presenter loads
 * points, cards and paged transactions and switches cards, and the view renders results, errors,
 * loading states and the card section. The fragment links a concrete view and presenter through
 * setPresenter.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import androidx.annotation.StringRes

import com.torlanix.BaseView
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.data.model.memberzone.LoyaltyPointInfo

import java.math.BigDecimal

interface MemberLoyaltyPointContract {
    interface Presenter {
        /**
         * The fragment calls this with false on every resume.
         */
        fun loadData(isRefresh: Boolean)
        /**
         * startIndex is the offset of the page to fetch, and the manager fetches pages of
         * DEFAULT_PAGE_SIZE items.
         */
        fun loadTransactions(startIndex: Int)
        fun selectCard(cardCode: String)
    }

    interface View : BaseView<Presenter> {
        fun showMemberCards(cardList: List<MemberCardWrapper>)
        fun showExpireDate(expireDate: TorlanixDate?)
        fun showPoint(point: BigDecimal?)
        fun showPointEmpty()
        fun showNetworkError()
        fun showRefreshDone()
        fun showErrorMessage(@StringRes stringId: Int)
        fun hideSwapSection()
        fun showCouponButton()
        fun loadMoreTransactions()
        /**
         * showTransactionList replaces the shown list, while appendTransactionList adds a page,
         * and both receive the server's total count.
         */
        fun showTransactionList(transactionInfoList: List<TransactionInfoWrapper>, totalCount: Int)
        fun appendTransactionList(transactionList: List<TransactionInfoWrapper>, totalCount: Int)
        fun setEmptyTextVisible(isShowEmptyText: Boolean)
        fun showLoading()
        fun showRetryError()
        fun showPointInfoList(pointInfoList: List<LoyaltyPointInfo>)
        fun showTotalPoint(totalPoint: BigDecimal)
        fun showProgress()
        fun hideProgress()
        fun showMemberDefaultCardSection(card: MemberCardWrapper, isEnableSwitchCard: Boolean)
    }
}
