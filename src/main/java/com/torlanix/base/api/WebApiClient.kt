package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.data.model.productcard.TemplateResponse
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop's web API. Answers carry ReturnCode (API0001 on success) and Data. */
interface WebApiService {
    /** One of the shop's settings documents (main, style, language, aws, ...). */
    @GET("webapi/Config/{name}")
    suspend fun getConfig(@Path("name") name: String, @Query("shopId") shopId: Int): JsonObject

    @GET("webapi/App/Profile")
    suspend fun getAppProfile(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/App/Notification")
    suspend fun getAppNotification(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/Shop/Status")
    suspend fun getShopStatus(@Query("shopId") shopId: Int, @Query("source") source: String): JsonObject

    @GET("webapi/Censor/Status")
    suspend fun getCensorStatus(@Query("shopId") shopId: Int, @Query("appVersion") appVersion: String): JsonObject

    @GET("webapi/Member/CheckLogin")
    suspend fun checkLogin(@Query("shopId") shopId: Int): JsonObject

    @FormUrlEncoded
    @POST("webapi/Device/Register")
    suspend fun registerDevice(@Field("shopId") shopId: Int, @Field("guid") guid: String, @Field("os") os: String): JsonObject

    @GET("webapi/Member/DisplaySettings")
    suspend fun getMemberDisplaySettings(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/CustomUI")
    suspend fun getCustomUI(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/Currency/Rates")
    suspend fun getCurrencyRates(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/Template/CustomField")
    suspend fun getCustomFieldTemplate(@Query("shopId") shopId: Int): TemplateResponse

    /** An event (activity) page: Data {ActivityId, ActivityName, ActivityUrl}; API0003 when it has closed. */
    @GET("webapi/Activity/Detail")
    suspend fun getActivityDetail(
        @Query("activityId") activityId: Int,
        @Query("shopId") shopId: Int,
    ): Response<com.torlanix.data.model.activity.ActivityDetail>

    /** How many items the cart of the session (member or guest) holds. */
    @GET("webapi/ShoppingCart/Count")
    suspend fun getShoppingCartCount(@Query("shopId") shopId: Int): JsonObject

    /** Binds the member of the AUTH cookie to the referral (store and employee) of a clicked link. */
    @FormUrlEncoded
    @POST("webapi/Referee/Insert")
    suspend fun insertReferee(
        @Field("guid") guid: String?,
        @Field("shopId") shopId: Int,
        @Field("locationId") locationId: Int,
        @Field("employeeId") employeeId: Int?,
        @Field("isApp") isApp: Boolean,
        @Field("source") source: String,
    ): Response<RefereeInsert?>

    @GET("webapi/Shop/Introduction")
    suspend fun getShopIntroduction(@Query("shopId") shopId: Int): JsonObject

    @GET("webapi/Brand/CustomizeBrandData")
    suspend fun getCustomizeBrandData(@Query("shopId") shopId: Int): JsonObject

    /** The member's points at the brand's point service; url comes from the brand data (relative to the API). */
    @GET
    suspend fun getOuterPoint(@retrofit2.http.Url url: String): com.torlanix.data.model.brand.OuterPoint

    /** The sale page ids the member of the session has collected (an empty list for a guest). */
    @GET("webapi/Member/CollectionIds")
    suspend fun getMemberCollectionIds(@Query("shopId") shopId: Int): JsonObject

    /** The promotion list's extra tabs (member tier, region). */
    @GET("webapi/Promotion/Tabs")
    suspend fun getPromotionTabs(@Query("shopId") shopId: Int): com.torlanix.data.model.promotion.PromotionTabResponse

    /** The promotions of one list tab (Newest, ComingToEnd, CrmMemberTierTotalPrice, Region). */
    @GET("webapi/Promotion/List")
    suspend fun getPromotionList(@Query("shopId") shopId: Int, @Query("tabType") tabType: String): com.torlanix.data.model.promotion.PromotionListResponse

    /** Whether the session's member fits the promotion's user scope, with the member card it counts with. */
    @GET("webapi/PromotionEngine/IsMatchedUserScopes")
    suspend fun getPromotionEngineIsMatchedUserScopes(
        @Query("shopId") shopId: Int,
        @Query("promotionId") promotionId: Int,
    ): com.torlanix.data.model.promotion.v3.PromotionEngineUserScopeResponse

    @GET("webapi/PromotionEngine/Detail")
    suspend fun getPromotionEngineDetail(
        @Query("shopId") shopId: Int,
        @Query("promotionId") promotionId: Int,
        @Query("locationId") locationId: Int,
        @Query("source") source: String,
        @Query("memberCardId") memberCardId: Long,
    ): com.torlanix.data.model.promotion.v3.PromotionEngineDetailResponse

    /** The notification centre: {EventNotifications, PersonalNotifications: [NotifyMessage], Announcement, UnreadCount}. */
    @GET("webapi/Notify/Messages")
    suspend fun getNotifyMessages(@Query("shopId") shopId: Int, @Query("guid") guid: String): JsonObject

    /** Marks one message read for the device; answers {UnreadCount}. */
    @FormUrlEncoded
    @POST("webapi/Notify/Read")
    suspend fun markNotifyRead(@Field("shopId") shopId: Int, @Field("guid") guid: String, @Field("id") id: Int): JsonObject

    /** Registers the device's push token (J11). */
    @FormUrlEncoded
    @POST("webapi/Notify/RegisterToken")
    suspend fun registerPushToken(@Field("shopId") shopId: Int, @Field("guid") guid: String, @Field("token") token: String, @Field("firebaseToken") firebaseToken: String): JsonObject

    /** The session member's code and cell phone, shown with an in-store gift barcode. */
    @GET("webapi/LocationReward/MemberInfo")
    suspend fun getLocationWizardMemberInfo(
        @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId(),
    ): com.torlanix.data.model.reward.LocationWizardMemberInfoRoot

    /** A location reward activity (periods, gifts, stores) and the session member's points in it. */
    @GET("webapi/LocationReward/Detail")
    suspend fun getLocationRewardPoint(
        @Query("shopId") shopId: Int,
        @Query("activityId") activityId: Int,
    ): com.torlanix.data.model.reward.LocationRewardPointRoot
}

class WebApiClient {
    companion object : WebApiService by NyRetrofit.create()
}
