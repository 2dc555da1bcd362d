package com.torlanix.retrofit.shoppingcart

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.shoppingcart.v4.LocationListForPickup
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.torlanix.welcomepage.dataOrThrow
import retrofit2.http.Field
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
    }

    private interface RxService {
        @GET("webapi/ShoppingCart/GetLocationListForPickup")
        fun getLocationListForPickup(
            @Query("shopId") shopId: Int,
            @Query("startIndex") startIndex: Int,
            @Query("maxCount") maxCount: Int,
            @Query("type") type: String,
        ): Flowable<LocationListForPickup>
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

    /** A page of the shop's pickup locations: [maxCount] of them from [startIndex], of the given type; answered on the main thread. */
    fun getLocationListForPickup(shopId: Int, startIndex: Int, maxCount: Int, type: String): Flowable<LocationListForPickup> =
        rxService.getLocationListForPickup(shopId, startIndex, maxCount, type).observeOn(AndroidSchedulers.mainThread())
}
