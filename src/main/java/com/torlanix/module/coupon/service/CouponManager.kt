package com.torlanix.module.coupon.service

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpCouponList
import com.torlanix.module.coupon.model.Coupon
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.math.BigDecimal

/** The coupon module's rules on coupon types and its calls to the shop's coupon API (run on io). */
object CouponManager {
    /** Where a point-exchanged coupon may be used. */
    enum class CouponExchangeChannel { All, Online, Offline }

    /** A coupon type counted in units ("Unit"). */
    @JvmStatic
    fun n(couponType: String?): Boolean = couponType == "Unit"

    /** A fixed-amount coupon type ("Amount"). */
    @JvmStatic
    fun p(couponType: String?): Boolean = couponType == "Amount"

    /** A discount-rate coupon type ("Rate"). */
    @JvmStatic
    fun q(couponType: String?): Boolean = couponType == "Rate"

    /** A special-offer coupon type ("Special"). */
    @JvmStatic
    fun r(couponType: String?): Boolean = couponType == "Special"

    /** A coupon a member may share: the ones collected from a list ("list" or "store"). */
    @JvmStatic
    fun s(couponType: String?): Boolean = couponType == "list" || couponType == "store"

    /** A coupon got for loyalty points ("point"). */
    @JvmStatic
    fun w(couponType: String?): Boolean = couponType == "point"

    /** A coupon bought for money ("Paid"). */
    @JvmStatic
    fun x(couponType: String?): Boolean = couponType == "Paid"

    private interface Api {
        @GET("webapi/ECoupon/PointExchangeList")
        fun getPointExchangeList(@Query("shopId") shopId: Int): Single<JsonObject>

        @GET("webapi/ECoupon/StoreList")
        fun getStoreList(@Query("shopId") shopId: Int): Single<JsonObject>

        @GET("webapi/ECoupon/MemberCoupons")
        fun getMemberCoupons(@Query("shopId") shopId: Int): Single<JsonObject>

        @POST("webapi/ECoupon/ExchangeByPoint")
        fun exchangeByPoint(@Query("shopId") shopId: Int, @Query("couponId") couponId: Long): Single<JsonObject>

        @POST("webapi/ECoupon/Collect")
        fun collect(@Query("shopId") shopId: Int, @Query("couponId") couponId: Long): Single<JsonObject>

        @POST("webapi/ECoupon/Redeem")
        fun redeem(@Query("shopId") shopId: Int, @Query("memberCouponId") memberCouponId: Long): Single<JsonObject>

        @GET("webapi/ECoupon/Detail")
        fun getDetail(@Query("shopId") shopId: Int, @Query("couponId") couponId: Long, @Query("memberCouponId") memberCouponId: Long): Single<JsonObject>

        @GET("webapi/ECoupon/SalePageList")
        fun getSalePageList(
            @Query("shopId") shopId: Int, @Query("couponId") couponId: Long, @Query("categoryId") categoryId: Int,
            @Query("startIndex") startIndex: Int, @Query("maxCount") maxCount: Int,
        ): Single<JsonObject>
    }

    private val api: Api by lazy {
        NyRetrofit.retrofit.newBuilder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(Api::class.java)
    }

    /** The API's error: its ReturnCode and Message. */
    class CouponApiException(val code: String?, message: String?) : Exception(message)

    private fun Single<JsonObject>.data(): Single<JsonElement> = map {
        if (it.get("ReturnCode")?.asString != "API0001") throw CouponApiException(it.get("ReturnCode")?.asString, it.get("Message")?.asString)
        it.get("Data")
    }

    private fun Single<JsonObject>.coupons(): Single<List<Coupon>> = data().map { d -> d.asJsonArray.map { toCoupon(it.asJsonObject) } }

    fun getPointExchangeList(shopId: Int) = api.getPointExchangeList(shopId).coupons()
    fun getStoreCoupons(shopId: Int) = api.getStoreList(shopId).coupons()
    fun getMemberCoupons(shopId: Int) = api.getMemberCoupons(shopId).coupons()
    fun exchangeByPoint(shopId: Int, couponId: Long) = api.exchangeByPoint(shopId, couponId).data().map { toCoupon(it.asJsonObject) }
    fun collect(shopId: Int, couponId: Long) = api.collect(shopId, couponId).data().map { toCoupon(it.asJsonObject) }
    fun redeem(shopId: Int, memberCouponId: Long) = api.redeem(shopId, memberCouponId).data().map { toCoupon(it.asJsonObject) }
    /** The coupon [couponId]: the member's copy [memberCouponId], or (0) the one the member holds, else the shop's. */
    fun getDetail(shopId: Int, couponId: Long, memberCouponId: Long) = api.getDetail(shopId, couponId, memberCouponId).data().map { toCoupon(it.asJsonObject) }
    /** A page of the products coupon [couponId] applies to (category 0: all), with the count and categories of all of them. */
    fun getSalePageList(shopId: Int, couponId: Long, categoryId: Int, startIndex: Int, maxCount: Int) =
        api.getSalePageList(shopId, couponId, categoryId, startIndex, maxCount).data().map { it.asJsonObject }

    /** The shop's store coupons, and the member's collected ones, as shop (O2O) coupon items. */
    fun getStoreCouponItems(shopId: Int) = api.getStoreList(shopId).data().map { phpList(it) }
    fun getMyStoreCouponItems(shopId: Int) = api.getMemberCoupons(shopId).data().map { d ->
        phpList(com.google.gson.JsonArray().apply { d.asJsonArray.filter { it.asJsonObject.get("type")?.asString == "store" }.forEach { add(it) } })
    }
    /** Takes (collects) the store coupon [couponId]; answers the member's copy as a shop coupon item. */
    fun collectStoreCouponItem(shopId: Int, couponId: Long) = api.collect(shopId, couponId).data().map { PhpCouponItem.fromJson(it.asJsonObject) }
    private fun phpList(d: JsonElement) = PhpCouponList(d.asJsonArray.map { PhpCouponItem.fromJson(it.asJsonObject) })

    /** What using [coupon] in store means, asked before it is shown at the counter ([isRedeemed]: it was used already). */
    @JvmStatic
    fun getOfflineUseMessage(context: android.content.Context, coupon: Coupon, isRedeemed: Boolean): String =
        context.getString(if (isRedeemed) com.torlanix.module.coupon.R.string.coupon_offline_use_message_redeemed else com.torlanix.module.coupon.R.string.coupon_offline_use_message, coupon.name.orEmpty())

    /** A dialog showing [message]; OK runs [onOk]. */
    fun createMessageDialog(context: android.content.Context?, message: String, onOk: android.content.DialogInterface.OnClickListener): androidx.appcompat.app.AlertDialog =
        androidx.appcompat.app.AlertDialog.Builder(requireNotNull(context)).setMessage(message).setPositiveButton(com.torlanix.R.string.ok, onOk).create()

    /** A coupon from the API's JSON (its member coupon id and serial when it is the member's). */
    @JvmStatic
    fun toCoupon(json: JsonObject): Coupon {
        fun str(key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asString
        fun date(key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.let { TorlanixDate("/Date(${it.asLong})/", it.asString, "8") }
        val coupon = Coupon.Builder()
            .setCouponId(str("id")?.toLong() ?: 0L)
            .setCouponType(str("type"))
            .setName(str("name"))
            .setCode(str("code"))
            .setStoreName(str("storeName"))
            .setDiscountTypeDef(str("discountTypeDef"))
            .setDiscountPrice(json.get("discountPrice")?.asBigDecimal ?: BigDecimal.ZERO)
            .setDiscountPercent(json.get("discountPercent")?.asDouble ?: 0.0)
            .setMinSpend(json.get("minSpend")?.takeUnless { it.isJsonNull }?.asBigDecimal)
            .setPointCost(json.get("pointCost")?.takeUnless { it.isJsonNull }?.asInt)
            .setIsOnline(json.get("isOnline")?.asBoolean ?: false)
            .setIsOffline(json.get("isOffline")?.asBoolean ?: false)
            .setUseStartDate(date("useStartDate"))
            .setUseEndDate(date("useEndDate"))
            .setVerificationType(str("verificationType"))
            .setDescription(str("description"))
            // Got by the coupon page's button: collected from a list, or exchanged for points.
            .setIsCollectable(s(str("type")) || w(str("type")))
            .setCollectStartDate(date("takeStartDate"))
            .setCollectEndDate(date("takeEndDate"))
            .setExtraCode(str("couponSn"))
            .setIsRedeemable(json.get("isUsed")?.asBoolean == false)
            .setTimestamp(json.get("usedAt")?.asLong ?: 0L)
            .setTags(json.getAsJsonArray("tags")?.map { it.asString }.orEmpty())
            .build()
        coupon.memberCouponId = json.get("memberCouponId")?.asLong ?: 0L
        return coupon
    }
}
