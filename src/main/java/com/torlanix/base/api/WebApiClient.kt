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
}

class WebApiClient {
    companion object : WebApiService by NyRetrofit.create()
}
