/*
 * Declares the loyalty-point endpoints as Retrofit calls, each taking the shop id as a query, and
 * exposes them through one-to-one pass-through methods. They return cold Flowables: no request is
 * sent until a caller subscribes, and each subscription sends its own request. The Retrofit
 * instance is a copy of the shared one with an RxJava2 adapter added, so the base URL, client and
 * converters come from the shared instance.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.base.api.NyRetrofit
import com.torlanix.data.model.memberzone.LoyaltyPointConditionResponse
import com.torlanix.data.model.memberzone.MemberInfoData
import com.torlanix.data.model.memberzone.MembershipCardMeta
import com.torlanix.data.model.memberzone.TotalBalancePointReturnCode
import com.torlanix.data.model.memberzone.TransactionLinkEnableResult
import com.torlanix.data.model.memberzone.TransactionReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettings
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** The loyalty point API of the member of the session (calls run on the io scheduler). */
class MemberLoyaltyPointService {
    /**
     * Private, so callers reach the API only through the wrapper methods below.
     */
    private interface Api {
        @GET("webapi/Member/Info")
        fun getMemberInfo(@Query("shopId") shopId: Int): Flowable<MemberInfoData>

        /**
         * Retrofit leaves a null query value out of the URL, so a null card code asks without
         * naming a card.
         */
        @GET("webapi/LoyaltyPoint/TotalBalance")
        fun getTotalBalancePoint(@Query("shopId") shopId: Int, @Query("membershipCardCode") cardCode: String?): Flowable<TotalBalancePointReturnCode>

        @GET("webapi/LoyaltyPoint/Condition")
        fun getLoyaltyPointCondition(@Query("shopId") shopId: Int): Flowable<LoyaltyPointConditionResponse>

        /**
         * startIndex and maxCount select one page of rows; the caller keeps track of how many rows
         * it already has.
         */
        @GET("webapi/LoyaltyPoint/Transactions")
        fun getTransactionList(
            @Query("shopId") shopId: Int,
            @Query("startIndex") startIndex: Int,
            @Query("maxCount") maxCount: Int,
            @Query("membershipCardCode") cardCode: String?,
        ): Flowable<TransactionReturnCode>

        @GET("webapi/LoyaltyPoint/TransactionLinkEnable")
        fun getTransactionLinkEnable(@Query("shopId") shopId: Int): Flowable<TransactionLinkEnableResult>

        @GET("webapi/Member/CardMeta")
        fun getMembershipCardMeta(@Query("shopId") shopId: Int): Flowable<MembershipCardMeta>

        @GET("webapi/Member/DisplaySettings")
        fun getVipMemberDisplaySettings(@Query("shopId") shopId: Int): Flowable<VIPMemberDisplaySettings>
    }

    /**
     * Built once per service instance, so each new MemberLoyaltyPointService builds its own
     * Retrofit copy.
     */
    private val api: Api = NyRetrofit.retrofit.newBuilder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
        .create(Api::class.java)

    fun getMemberInfo(shopId: Int) = api.getMemberInfo(shopId)
    fun getTotalBalancePoint(shopId: Int, cardCode: String?) = api.getTotalBalancePoint(shopId, cardCode)
    fun getLoyaltyPointCondition(shopId: Int) = api.getLoyaltyPointCondition(shopId)
    fun getTransactionList(shopId: Int, startIndex: Int, maxCount: Int, cardCode: String?) =
        api.getTransactionList(shopId, startIndex, maxCount, cardCode)
    fun getTransactionLinkEnable(shopId: Int) = api.getTransactionLinkEnable(shopId)
    fun getMembershipCardMeta(shopId: Int) = api.getMembershipCardMeta(shopId)
    fun getVipMemberDisplaySettings(shopId: Int) = api.getVipMemberDisplaySettings(shopId)
}
