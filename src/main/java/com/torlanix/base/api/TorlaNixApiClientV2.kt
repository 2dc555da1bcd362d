package com.torlanix.base.api

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.MapJsonReader
import com.apollographql.apollo.api.json.MapJsonWriter
import com.apollographql.apollo.api.parseJsonResponse
import com.google.gson.JsonObject
import com.torlanix.data.model.memberzone.presentvalidation.MemberPresentGet
import com.torlanix.data.model.memberzone.presentvalidation.MemberPresentGetPresentType
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.notify.NotifyProfileReturnCode
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop's API in RxJava form (calls run on the io scheduler). Answers carry ReturnCode and Data. */
interface TorlaNixApiServiceV2 {
    /** The device's push switches. */
    @GET("webapi/Notify/Profile")
    fun getNotifyProfile(@Query("deviceId") deviceId: String, @Query("shopId") shopId: Int = NyConfigV2.getShopId()): Flowable<NotifyProfileReturnCode>

    @POST("webapi/Notify/Profile")
    fun updateNotifyProfile(@Body profile: NotifyProfileReturnCode): Flowable<ReturnCode>

    @GET("webapi/Shop/Status")
    fun getShopStatus(@Query("shopId") shopId: Int, @Query("source") source: String): Flowable<JsonObject>

    /** Announcements for this app version, and force-logout entries for the member of the session. */
    @GET("webapi/Announcement/List")
    fun getAnnouncements(
        @Query("shopId") shopId: Int,
        @Query("appVersion") appVersion: String,
        @Query("isLogin") isLogin: Boolean,
    ): Flowable<JsonObject>

    @GET("webapi/App/Info")
    fun getAppInfo(@Query("shopId") shopId: Int): Flowable<JsonObject>

    /** The home page's popup and floating ads. */
    @GET("webapi/Cms/ThemeAd")
    fun getCmsThemeAdInfo(@Query("shopId") shopId: Int): Flowable<JsonObject>

    @GET("webapi/Shop/StaticSetting")
    fun getShopStaticSettingByGroupNameKey(
        @Query("shopId") shopId: Int,
        @Query("groupName") groupName: String,
        @Query("key") key: String,
    ): Flowable<JsonObject>

    @GET("webapi/Member/DisplaySettings")
    fun getVipMemberDisplaySettings(@Query("shopId") shopId: Int): Flowable<JsonObject>

    /** Links the member of the session to the LINE friend id the app was opened with. */
    @FormUrlEncoded
    @POST("webapi/LineFr/Send")
    fun sendLineFrInfo(@Field("shopId") shopId: Int, @Field("lineFrId") lineFrId: String): Flowable<ReturnCode>

    /** Binds the member of the session to an employee's referral code. */
    @FormUrlEncoded
    @POST("webapi/Referee/InsertEmployee")
    fun insertEmployeeReferee(
        @Field("shopId") shopId: Int,
        @Field("refId") refId: Int,
        @Field("refType") refType: String,
        @Field("outerId") outerId: String,
    ): Flowable<JsonObject>

    /** Gives the member the present of this kind; an error status when it was already given. */
    @GET("webapi/Member/Present")
    fun getMemberPresent(@Query("shopId") shopId: Int, @Query("presentType") presentType: MemberPresentGetPresentType): Flowable<MemberPresentGet>

    /** The shop's GraphQL endpoint: a {query, operationName, variables} request, a {data, errors} answer. */
    @POST("graphql")
    fun graphql(@Body request: Map<String, @JvmSuppressWildcards Any?>): Flowable<Map<String, @JvmSuppressWildcards Any?>>

    /** The member's pending tier change (upgrade, renewal, downgrade), if any. */
    @GET("webapi/Member/TierEvent")
    fun getMemberTierEvent(@Query("shopId") shopId: Int): Flowable<JsonObject>

    /** Checks the e-coupons held for the cart (drops those no longer usable); ReturnCode API0001 when done. */
    @FormUrlEncoded
    @POST("webapi/ECoupon/CheckECoupon")
    fun checkECoupon(
        @Field("shopId") shopId: Int,
        @Field("guid") deviceId: String,
        @Field("source") source: String,
        @Field("appVer") appVersion: String,
        @Field("couponType") couponType: String,
    ): Flowable<ReturnCode>

    /** A classic (v2) promotion: its rules, period, target and member tiers. */
    @GET("webapi/Promotion/V2Detail")
    fun getPromotionV2Detail(@Query("promotionId") promotionId: Int, @Query("shopId") shopId: Int): Flowable<com.torlanix.data.model.promotion.v2.PromotionV2Detail>

    /** One page of a classic promotion's sale pages (of one category unless categoryId is 0). */
    @GET("webapi/Promotion/SalePageList")
    fun getPromoteSalePage(
        @Query("shopId") shopId: Int,
        @Query("promotionId") promotionId: Int,
        @Query("categoryId") categoryId: Int,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
    ): Flowable<com.torlanix.data.model.promotion.v2.PromoteSalePage>

    /** A sale page with its SKUs. */
    @GET("webapi/SalePage/GetSalePageV2Info")
    fun getSalePageV2Info(
        @Query("shopId") shopId: Int,
        @Query("id") salePageId: String,
        @Query("lang") lang: String,
        @Query("source") source: String,
    ): Flowable<com.torlanix.data.model.salepagev2info.SalePageV2Info>
}

class TorlaNixApiClientV2 {
    companion object : TorlaNixApiServiceV2 by NyRetrofit.retrofit.newBuilder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
        .create(TorlaNixApiServiceV2::class.java) {

        /** Runs a (hand-written) GraphQL query against the shop's endpoint. */
        @Suppress("UNCHECKED_CAST")
        fun <D : com.apollographql.apollo.api.Query.Data> query(query: com.apollographql.apollo.api.Query<D>): Flowable<ApolloResponse<D>> {
            val request = MapJsonWriter().apply { query.composeJsonRequest(this) }.root() as Map<String, Any?>
            return graphql(request).map { query.parseJsonResponse(MapJsonReader(it)) }
        }
    }
}
