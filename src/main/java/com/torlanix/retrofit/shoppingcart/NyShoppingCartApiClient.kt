package com.torlanix.retrofit.shoppingcart

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutPaySettingDetail
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutShippingSettingDetail
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartECoupon
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.shoppingcart.v4.LocationListForPickup
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.torlanix.welcomepage.dataOrThrow
import retrofit2.http.Body
import retrofit2.http.Field
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionRequest
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionResponse
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop's cart API: the cart as the server computes it, and changing a line's quantity. */
object NyShoppingCartApiClient {
    private interface Service {
        @GET("webapi/ShoppingCart/GetShoppingCart")
        suspend fun getShoppingCart(@Query("shopId") shopId: Int): JsonObject

        @FormUrlEncoded
        @POST("webapi/ShoppingCart/UpdateQty")
        suspend fun updateQty(
            @Query("shopId") shopId: Int,
            @Field("salePageId") salePageId: Int,
            @Field("saleProductSKUId") saleProductSKUId: Int,
            @Field("qty") qty: Int,
        ): JsonObject

        @POST("webapi/ShoppingCart/Calculate")
        suspend fun calculate(@Query("shopId") shopId: Int, @Body cart: ShoppingCartV4): JsonObject

        @GET("webapi/ShoppingCart/GetECouponList")
        suspend fun getECouponList(@Query("shopId") shopId: Int): JsonObject

        @GET("webapi/ShoppingCart/CheckIsPhantomMember")
        suspend fun checkIsPhantomMember(@Query("shopId") shopId: Int): JsonObject

        @GET("webapi/ShoppingCart/GetRegistrationSetting")
        suspend fun getRegistrationSetting(@Query("shopId") shopId: Int): JsonObject

        @FormUrlEncoded
        @POST("webapi/ShoppingCart/SendToCart")
        suspend fun sendToCart(@Query("shopId") shopId: Int, @Field("code") code: String): JsonObject

        @GET("webapi/ShoppingCart/GetCheckoutSetting")
        suspend fun getCheckoutSetting(@Query("shopId") shopId: Int): JsonObject
    }

    private interface RxService {
        @GET("webapi/ShoppingCart/GetLocationListForPickup")
        fun getLocationListForPickup(
            @Query("shopId") shopId: Int,
            @Query("startIndex") startIndex: Int,
            @Query("maxCount") maxCount: Int,
            @Query("type") type: String,
        ): Flowable<LocationListForPickup>

        @POST("webapi/ShoppingCart/GetShoppingCartPromotion")
        fun getShoppingCartPromotion(@Body request: ShoppingCartPromotionRequest): Flowable<ShoppingCartPromotionResponse>

        @POST("webapi/ShoppingCart/Checkout")
        fun checkout(@Query("shopId") shopId: Int, @Body cart: ShoppingCartV4): Flowable<ReturnCode>
    }

    private val service: Service by lazy { NyRetrofit.create<Service>() }

    private val rxService: RxService by lazy {
        NyRetrofit.retrofit.newBuilder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(RxService::class.java)
    }

    private fun JsonObject.cart(): ShoppingCartV4 = Gson().fromJson(dataOrThrow(), ShoppingCartV4::class.java)

    suspend fun getShoppingCart(shopId: Int): ShoppingCartV4 = service.getShoppingCart(shopId).cart()

    /** A quantity of zero removes the line; the answer is the recomputed cart. */
    suspend fun updateQty(shopId: Int, salePageId: Int, saleProductSKUId: Int, qty: Int): ShoppingCartV4 =
        service.updateQty(shopId, salePageId, saleProductSKUId, qty).cart()

    /** The cart recomputed by the server for the choices (shipping type, pay type) made in [cart]. */
    suspend fun calculate(shopId: Int, cart: ShoppingCartV4): ShoppingCartV4 = service.calculate(shopId, cart).cart()

    /** The member's e-coupons that the cart can use. */
    suspend fun getECouponList(shopId: Int): List<ShoppingCartECoupon> =
        Gson().fromJson(service.getECouponList(shopId).dataOrThrow(), Array<ShoppingCartECoupon>::class.java).toList()

    /** Whether the logged-in member is a "phantom member" who must be logged out. */
    suspend fun checkIsPhantomMember(shopId: Int): Boolean =
        service.checkIsPhantomMember(shopId).dataOrThrow()?.asJsonObject?.get("isPhantomMember")?.asBoolean == true

    /** The shop's registration rules with what the member's profile still lacks (a RegistrationSettingMember). */
    suspend fun getRegistrationSetting(shopId: Int): JsonElement? = service.getRegistrationSetting(shopId).dataOrThrow()

    /** Adds the lines a send-to-cart code stands for to the cart; throws with the server's message when refused. */
    suspend fun sendToCart(shopId: Int, code: String) {
        service.sendToCart(shopId, code).dataOrThrow()
    }

    /** The payment and shipping types the shop offers for the cart. */
    suspend fun getCheckoutSetting(shopId: Int): Pair<CheckoutPaySettingDetail, CheckoutShippingSettingDetail> =
        service.getCheckoutSetting(shopId).dataOrThrow().let { data ->
            Gson().fromJson(data, CheckoutPaySettingDetail::class.java) to Gson().fromJson(data, CheckoutShippingSettingDetail::class.java)
        }

    /** A page of the shop's pickup locations: [maxCount] of them from [startIndex], of the given type; answered on the main thread. */
    fun getLocationListForPickup(shopId: Int, startIndex: Int, maxCount: Int, type: String): Flowable<LocationListForPickup> =
        rxService.getLocationListForPickup(shopId, startIndex, maxCount, type).observeOn(AndroidSchedulers.mainThread())

    /** The promotions the cart's lines reach or could reach; answered on the main thread. */
    fun getShoppingCartPromotion(request: ShoppingCartPromotionRequest): Flowable<ShoppingCartPromotionResponse> =
        rxService.getShoppingCartPromotion(request).observeOn(AndroidSchedulers.mainThread())

    /** Places the order for the cart with its chosen shipping and payment; ReturnCode API0001 when placed. */
    fun checkout(cart: ShoppingCartV4): Flowable<ReturnCode> =
        rxService.checkout(cart.shoppingCartData?.shopId ?: 0, cart).observeOn(AndroidSchedulers.mainThread())
}
