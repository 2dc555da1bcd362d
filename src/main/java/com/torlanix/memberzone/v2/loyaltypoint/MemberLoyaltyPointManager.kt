/*
 * Fetches and shapes what the loyalty-point screen shows: display settings, membership cards,
 * point balance and paged transactions. getLoyaltyPoints chains settings, then cards, then a
 * combined fetch of the balance, point conditions, first transaction page and transaction-link
 * flag, with each stage started per item of the previous one via concatMap. Mutable fields keep
 * the selected card, link flag and expire-date flag, and later fetchTransactionInfo calls read
 * them. Return codes other than API0001 become ApiErrorException, except for the link check.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.memberzone.LoyaltyPointConditionResponse
import com.torlanix.data.model.memberzone.MemberInfoData
import com.torlanix.data.model.memberzone.MembershipCardMeta
import com.torlanix.data.model.memberzone.TotalBalancePointReturnCode
import com.torlanix.data.model.memberzone.TransactionInfo
import com.torlanix.data.model.memberzone.TransactionLinkEnableResult
import com.torlanix.data.model.memberzone.TransactionReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettings
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData

import io.reactivex.Flowable
import io.reactivex.Single

class MemberLoyaltyPointManager(private val service: MemberLoyaltyPointService) {
    /**
     * This is the card whose points and transactions are requested. Null means none has been
     * chosen yet, and buildMemberCards then fills in the first default card it meets.
     */
    var membershipCardCode: String? = null
    /**
     * This stays null until the first combined point fetch, and toOccurType treats null like
     * false.
     */
    private var isTransactionLinkEnabled: Boolean? = null
    var showPointExchangeECoupon = false
        private set
    var showPointSwapEntry = false
        private set
    /**
     * Set by fetchPointData and copied into every wrapper built afterwards, including later pages
     * from fetchTransactionInfo.
     */
    private var showExpireDateTime = false

    /**
     * Loads one page from startIndex for the selected card. single(ArrayList()) yields the one
     * emitted result, or an empty list if nothing is emitted, or an error if more than one result
     * arrives.
     */
    fun fetchTransactionInfo(shopId: Int, startIndex: Int): Single<List<TransactionInfoWrapper>> {
        return service.getTransactionList(
            shopId,
            startIndex,
            DEFAULT_PAGE_SIZE,
            membershipCardCode
        )
            .map { transactionReturnCode: TransactionReturnCode -> mapTransactionList(transactionReturnCode) }
            .single(ArrayList())
    }

    private fun mapTransactionList(transactionReturnCode: TransactionReturnCode): List<TransactionInfoWrapper> {
        // API0001 is the only return code treated as success.
        if (ReturnCodeType.API0001.toString() != transactionReturnCode.returnCode) {
            throw ApiErrorException(transactionReturnCode.message)
        } else {
            return toTransactionWrappers(
                transactionReturnCode.data.transactionList,
                showExpireDateTime
            )
        }
    }

    private fun toTransactionWrappers(
        transactionInfoList: List<TransactionInfo>?,
        showExpireDateTime: Boolean
    ): List<TransactionInfoWrapper> {
        // A null transaction list from the server becomes an empty list rather than an error.
        return if (transactionInfoList != null) return transactionInfoList
            .map { transactionInfo->
                TransactionInfoWrapper(
                    transactionInfo.code,
                    transactionInfo.date,
                    transactionInfo.points,
                    toOccurType(transactionInfo.occurType),
                    transactionInfo.displayForOccurType,
                    transactionInfo.displayForOrderId,
                    transactionInfo.description,
                    transactionInfo.displayForOccurInfo,
                    transactionInfo.eventType,
                    transactionInfo.expireDateTime,
                    showExpireDateTime

                )
            }
        else emptyList()
    }

    private fun fetchDisplaySettings(shopId: Int): Flowable<VIPMemberDisplaySettingsData> {
        return service.getVipMemberDisplaySettings(shopId).map { vipMemberDisplaySettings: VIPMemberDisplaySettings ->
            applyDisplaySettings(vipMemberDisplaySettings)
        }
    }

    private fun applyDisplaySettings(vipMemberDisplaySettings: VIPMemberDisplaySettings): VIPMemberDisplaySettingsData {
        if (ReturnCodeType.API0001.toString() != vipMemberDisplaySettings.returnCode) {
            throw ApiErrorException(vipMemberDisplaySettings.message)
        }

        val displaySettingsData = vipMemberDisplaySettings.data

        // These assignments run on every settings emission before member cards load, and they also
        // update the app-wide NyConfigV2 values.
        showPointExchangeECoupon = displaySettingsData.IsShowPointExchangeECoupon
        showPointSwapEntry = displaySettingsData.isShowPointSwapEntry

        NyConfigV2.setEnableMembershipCard(displaySettingsData.isEnableMembershipCard)
        NyConfigV2.setEnableStoredValue(displaySettingsData.isEnableStoredValue)
        NyConfigV2.setReceiptEntryConfig(displaySettingsData.walletSettingData)

        return vipMemberDisplaySettings.data
    }

    /**
     * Nothing is requested until the returned Flowable is subscribed. Each settings emission
     * triggers a card load, and each card list triggers a point fetch, in order.
     */
    fun getLoyaltyPoints(shopId: Int): Flowable<MemberLoyaltyPointWrapper> {
        val displaySettings = fetchDisplaySettings(shopId)
        val memberCards = loadMemberCards(displaySettings, shopId)
        return loadPointsForCards(memberCards, shopId)
    }

    private fun hasExpireDateCondition(loyaltyPointConditionResponse: LoyaltyPointConditionResponse): Boolean {
        // Returns true when any condition entry for the GetTransactions action lists
        // ExpireDateTime among its keys. An empty data list gives false.
        return loyaltyPointConditionResponse.data.any {
            it.action.equals("GetTransactions") && it.keys.contains("ExpireDateTime")
        }
    }

    private fun loadPointsForCards(
        memberCards: Flowable<List<MemberCardWrapper>>,
        shopId: Int
    ): Flowable<MemberLoyaltyPointWrapper> {
        return memberCards.concatMap { memberCardList -> fetchPointData(shopId, memberCardList) }
    }

    private fun fetchPointData(
        shopId: Int,
        memberCardList: List<MemberCardWrapper>
    ): Flowable<MemberLoyaltyPointWrapper> {
        val totalBalanceFlowable = service.getTotalBalancePoint(
            shopId,
            membershipCardCode
        )

        val conditionsFlowable = service.getLoyaltyPointCondition(shopId)

        val transactionFlowable = service.getTransactionList(
            shopId, 0, DEFAULT_PAGE_SIZE, membershipCardCode
        )

        val transactionLinkEnableFlowable = service.getTransactionLinkEnable(shopId)

        // combineLatest emits only after all four sources have emitted, and again whenever any of
        // them emits, so the fields below are rewritten on each emission.
        return Flowable.combineLatest(
            totalBalanceFlowable,
            conditionsFlowable,
            transactionFlowable,
            transactionLinkEnableFlowable
        ) { totalBalancePointsReturnCode: TotalBalancePointReturnCode,
            loyaltyPointConditionResponse: LoyaltyPointConditionResponse,
            transactionReturnCode: TransactionReturnCode,
            isTransactionLinkEnableResult: TransactionLinkEnableResult ->

            isTransactionLinkEnabled = isTransactionLinkEnableResult.data?.enableLink

            val isTotalBalanceSuccess = ReturnCodeType.API0001.toString() == totalBalancePointsReturnCode.returnCode

            // A failed balance or first transaction page throws, which ends the stream with an
            // error instead of emitting a partial wrapper.
            if (!isTotalBalanceSuccess) {
                throw ApiErrorException(totalBalancePointsReturnCode.message)
            }

            if (ReturnCodeType.API0001.toString() != transactionReturnCode.returnCode) {
                throw ApiErrorException(transactionReturnCode.message)
            }

            // A failed link check falls back to enabled. The flag is set before
            // toTransactionWrappers below, so toOccurType sees it.
            if (ReturnCodeType.API0001.toString() != isTransactionLinkEnableResult.returnCode) {
                isTransactionLinkEnabled = true
            }

            // This decides whether expire times show on this page and on later pages.
            showExpireDateTime = hasExpireDateCondition(loyaltyPointConditionResponse)

            MemberLoyaltyPointWrapper(
                totalBalancePointsReturnCode.getData(),
                toTransactionWrappers(
                    transactionReturnCode.data.transactionList,
                    showExpireDateTime
                ),
                transactionReturnCode.data.totalCount,
                memberCardList
            )
        }
    }

    fun loadMemberCards(
        vipMemberDisplaySettingsDataFlowable: Flowable<VIPMemberDisplaySettingsData>,
        shopId: Int
    ): Flowable<List<MemberCardWrapper>> {
        return vipMemberDisplaySettingsDataFlowable
            .concatMap {
                fetchMemberCards(shopId, it)
            }
    }

    private fun fetchMemberCards(
        shopId: Int,
        vipMemberDisplaySettingsData: VIPMemberDisplaySettingsData
    ): Flowable<List<MemberCardWrapper>> {
        // When membership cards are disabled, no member data is fetched, and a single placeholder
        // card marked default and online stands in for the list.
        return if (vipMemberDisplaySettingsData.isEnableMembershipCard) {
            Flowable.combineLatest(
                service.getMemberInfo(shopId),
                service.getMembershipCardMeta(shopId)
            ) { memberInfoData: MemberInfoData, membershipCardMetaResponse: MembershipCardMeta ->
                buildMemberCards(memberInfoData, membershipCardMetaResponse)
            }
        } else Flowable.just(
            listOf(
                MemberCardWrapper(
                    isDefaultCard = true,
                    isOnlineCard = true
                )
            )
        )
    }

    private fun buildMemberCards(
        memberInfoData: MemberInfoData,
        membershipCardMetaResponse: MembershipCardMeta
    ): List<MemberCardWrapper> {
        // A missing card list yields an empty list and leaves membershipCardCode unchanged.
        val memberCards = memberInfoData.data?.membershipCards ?: return emptyList()
        return memberCards.map { memberCard ->
            val cardMeta = membershipCardMetaResponse.data?.firstOrNull {
                it.id == memberCard.cardMetaId
            }

            // Only the first default card is picked, and only when nothing is selected yet.
            // Example: with card A (not default) then B (default) and no code set, A is compared
            // with null and is not selected, then B sets the code and is marked selected.
            if (membershipCardCode == null && memberCard.isDefault) {
                membershipCardCode = memberCard.membershipCardCode
            }

            MemberCardWrapper(
                cardMeta?.title.orEmpty(),
                memberCard.membershipCardCode,
                cardMeta?.imageUrl.orEmpty(),
                memberCard.isDefault,
                memberCard.isOnline,
                memberCard.membershipCardCode == membershipCardCode
            )
        }
    }

    /**
     * Maps the server's occur-type string to the enum. Transaction becomes TransactionNoDetail
     * unless the link flag is true, and null or unlisted values become OthersTransaction.
     */
    private fun toOccurType(occurType: String?): OccurTypeEnum {
        return when (occurType) {
            OccurTypeEnum.Transaction.toString() -> {
                if (isTransactionLinkEnabled != true)
                    OccurTypeEnum.TransactionNoDetail else OccurTypeEnum.Transaction
            }
            OccurTypeEnum.CustomerService.toString() -> OccurTypeEnum.CustomerService
            OccurTypeEnum.SystemSchedule.toString() -> OccurTypeEnum.SystemSchedule
            OccurTypeEnum.ECouponExchange.toString() -> OccurTypeEnum.ECouponExchange
            OccurTypeEnum.Promotion.toString() -> OccurTypeEnum.Promotion
            else -> OccurTypeEnum.OthersTransaction
        }
    }

    companion object {
        /**
         * This page size is used for the first transaction page and for every later page.
         */
        const val DEFAULT_PAGE_SIZE = 20
    }
}
