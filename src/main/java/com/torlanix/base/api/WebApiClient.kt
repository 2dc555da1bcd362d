package com.torlanix.base.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlanix.data.model.productcard.TemplateResponse
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.HttpException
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

    /** The logged-in member's VIP data (with the location-member part when that module is on). */
    @GET("webapi/Member/VipMemberData")
    suspend fun getVipMemberData(
        @Query("shopId") shopId: Int,
        @Query("isLocationMember") isLocationMember: Boolean,
    ): retrofit2.Response<com.torlanix.data.model.memberzone.VipMemberDataRoot>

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

    /** The ids of the member collections the member of the session is in (an empty list for a guest). */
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

    /** A promotion's qualifying sale pages, from [startIndex] ([categoryId] 0: all): {salePageList: [v3.SalePage], totalCount}. */
    @GET("webapi/PromotionEngine/SalePageList")
    suspend fun getPromotionEngineSalePageList(
        @Query("shopId") shopId: Int,
        @Query("promotionId") promotionId: Int,
        @Query("categoryId") categoryId: Int,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
    ): JsonObject

    /** The notification centre: {EventNotifications, PersonalNotifications: [NotifyMessage], Announcement, UnreadCount}. */
    @GET("webapi/Notify/Messages")
    suspend fun getNotifyMessages(@Query("shopId") shopId: Int, @Query("guid") guid: String): JsonObject

    /** Marks one message read for the device; answers {UnreadCount}. */
    @FormUrlEncoded
    @POST("webapi/Notify/Read")
    suspend fun markNotifyRead(@Field("shopId") shopId: Int, @Field("guid") guid: String, @Field("id") id: Int): JsonObject

    /** Registers the device's push token. */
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

    /** An info-module article, album or video ([type] Article/Album/Video); API0002 when it is gone or not yet published. */
    @GET("webapi/InfoModule/Detail")
    suspend fun getInfoModuleDetail(@Query("shopId") shopId: Int, @Query("type") type: String, @Query("id") id: Int): com.torlanix.data.model.infomodule.InfoModuleDetailResponse

    /** The search panel's settings: HotKeywords, PartNumberLabel, IsPartNumberSearchEnabled. */
    @GET("webapi/Search/Setting")
    suspend fun getSearchSetting(@Query("shopId") shopId: Int): JsonObject

    /** One page of sale pages matching [keyword] (or the part number) and taking one of [payTypes] and of [shippingTypes] (comma-separated), with TotalCount and the CategoryList, PayTypeList and ShippingTypeList of all matches. */
    @GET("webapi/Search/SalePages")
    suspend fun searchSalePages(
        @Query("shopId") shopId: Int, @Query("keyword") keyword: String, @Query("orderBy") orderBy: String,
        @Query("startIndex") startIndex: Int, @Query("maxCount") maxCount: Int, @Query("categoryId") categoryId: Int?,
        @Query("minPrice") minPrice: Int?, @Query("maxPrice") maxPrice: Int?, @Query("isPartNumber") isPartNumber: Boolean,
        @Query("payTypes") payTypes: String?, @Query("shippingTypes") shippingTypes: String?,
    ): JsonObject

    /** Recommendation A of the search page or result page ([position]): Title and SalePageList. */
    @GET("webapi/Search/Recommend")
    suspend fun getSearchRecommend(@Query("shopId") shopId: Int, @Query("position") position: String): JsonObject

    /** Stores holding the SKU (store stock config [configId]), all cities. */
    @GET("webapi/StoreStock/QueryBySkuId")
    suspend fun queryStoreStockBySkuId(@Query("configId") configId: Int, @Query("skuId") skuId: Long, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): com.torlanix.data.model.storestock.StoreStockQueryResult

    /** One page ([startIndex], [maxCount]) of the stores holding the SKU, with totalCount. */
    @GET("webapi/StoreStock/QueryBySkuIdPaged")
    suspend fun queryStoreStockBySkuIdPaged(@Query("configId") configId: Int, @Query("skuId") skuId: Long, @Query("startIndex") startIndex: Int, @Query("maxCount") maxCount: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): com.torlanix.data.model.storestock.StoreStockQueryResult

    /** Stores holding the SKU in one city. */
    @GET("webapi/StoreStock/QueryBySkuIdAndCity")
    suspend fun queryStoreStockBySkuIdAndCity(@Query("configId") configId: Int, @Query("skuId") skuId: Long, @Query("cityId") cityId: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): com.torlanix.data.model.storestock.StoreStockQueryResult

    /** The text shown above the store stock results. */
    @GET("webapi/StoreStock/Description")
    suspend fun getStoreStockDescription(@Query("configId") configId: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): com.torlanix.data.model.storestock.StoreStockDescription

    /** The shop's stores (Data: each as the store detail reads it). */
    @GET("webapi/LocationV2/GetLocationList")
    suspend fun getLocationList(@Query("shopId") shopId: Int): com.torlanix.data.model.newo2o.LocationListRoot

    /** A store's detail (datum: name, address, phones, opening hours, introduction). */
    @GET("webapi/LocationV2/GetLocationDetail")
    suspend fun getLocationDetail(@Query("locationId") locationId: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): Response<com.torlanix.data.model.newo2o.LocationDetailRoot>

    /** One sale page (ReturnCode, Data: SalePageWrapper) by numeric id, or by [code] for a hidden page. */
    @GET("webapi/SalePage/GetSalePageV2Info")
    suspend fun getSalePageV2Info(@Query("id") id: String?, @Query("code") code: String? = null, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** One page of a shop category's sale pages (Data: SalePageListResponse with categoryName, listModeDef), in [orderBy] order, price range and [payTypes] (comma-separated). */
    @GET("webapi/SalePageV2/GetSalePageList")
    suspend fun getSalePageList(@Query("categoryId") categoryId: Int, @Query("orderBy") orderBy: String?, @Query("startIndex") startIndex: Int, @Query("maxCount") maxCount: Int, @Query("minPrice") minPrice: Int? = null, @Query("maxPrice") maxPrice: Int? = null, @Query("payTypes") payTypes: String? = null, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** The shop's category tree (Data: the root, id 0, whose items are the top categories with their sale page counts). */
    @GET("webapi/SalePageV2/GetCategoryTree")
    suspend fun getCategoryTree(@Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** A category list's recommendation block ([position] A, B or C); Data: title and salePageList. */
    @GET("webapi/SalePageV2/GetRecommend")
    suspend fun getSalePageListRecommend(@Query("categoryId") categoryId: String, @Query("position") position: String, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** One page of the sale pages carrying the smart tags [tagKeys] (comma-separated); Data: SalePageListResponse plus smartTags, the related tags. */
    @GET("webapi/SalePageV2/GetSalePageListByTags")
    suspend fun getSalePageListByTags(@Query("tagKeys") tagKeys: String, @Query("orderBy") orderBy: String?, @Query("startIndex") startIndex: Int, @Query("maxCount") maxCount: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** Adds [qty] of one SKU to the cart; Data is the cart's item count. */
    @FormUrlEncoded
    @POST("webapi/ShoppingCart/InsertItem")
    suspend fun insertShoppingCartItem(@Field("salePageId") salePageId: Int, @Field("saleProductSKUId") skuId: Int, @Field("qty") qty: Int, @Field("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** The shop's delivery ways (with fees) and pay ways, limited to the given ids (comma-separated) when set. */
    @GET("webapi/ShopPayShipping/Get")
    suspend fun getShopPayShipping(@Query("includeShippingTypeIds") includeShippingTypeIds: String?, @Query("includePaymentTypeIds") includePaymentTypeIds: String?, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): com.torlanix.data.model.shoppingcart.v4.ShopPayShippingResponse

    /** The SKU ids of a sale page that the member [memberCode] asked to be told of when back in stock (Data: a list). */
    @GET("webapi/BackInStockAlert/SkuIds")
    suspend fun getBackInStockAlertSkuIds(@Query("memberCode") memberCode: String?, @Query("salePageId") salePageId: String, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** Turns the session member's back-in-stock alert for one SKU of a sale page on ([isOn]) or off. */
    @FormUrlEncoded
    @POST("webapi/BackInStockAlert/Set")
    suspend fun setBackInStockAlert(@Field("salePageId") salePageId: String, @Field("skuId") skuId: String, @Field("isOn") isOn: Boolean, @Field("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** Recommendation block [position] (A: the page's related items, B: the shop's best sellers) of a sale page, at most [count] (Data: Title, SalePageList). */
    @GET("webapi/SalePage/Recommend")
    suspend fun getSalePageRecommend(@Query("salePageId") salePageId: Int, @Query("position") position: String, @Query("count") count: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject

    /** A sale page's size chart (Data: Title, ChartId, ChartType, Url; none when the page has no chart). */
    @GET("webapi/SalePage/SpecChart")
    suspend fun getSalePageSpecChart(@Query("salePageId") salePageId: Int, @Query("shopId") shopId: Int = com.torlanix.core.global.config.NyConfigV2.getShopId()): JsonObject
}

class WebApiClient {
    companion object : WebApiService by NyRetrofit.create()
}

/** The server's answer to [call], a refusal's too (the body of an HTTP error); null without one. */
suspend fun answerOf(call: suspend () -> JsonObject): JsonObject? = try {
    call()
} catch (e: HttpException) {
    e.response()?.errorBody()?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
} catch (e: Exception) {
    null
}
