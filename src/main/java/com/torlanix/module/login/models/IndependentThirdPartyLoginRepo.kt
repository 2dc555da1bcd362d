package com.torlanix.module.login.models

import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.login.LoginType
import com.torlanix.data.model.login.LoginReturnCode
import com.torlanix.data.model.login.ThirdPartyAuthInfoRoot
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The third-party (OAuth) login's calls; answered on the main thread. */
class IndependentThirdPartyLoginRepo {
    private interface Service {
        @GET("webapi/Login/GetThirdPartyAuthInfo")
        fun getThirdPartyAuthInfo(@Query("shopId") shopId: Int, @Query("scheme") scheme: String): Flowable<ThirdPartyAuthInfoRoot>

        @FormUrlEncoded
        @POST("webapi/Login/LoginWithAccessToken")
        fun loginWithAccessToken(
            @Field("shopId") shopId: Int,
            @Field("accessToken") accessToken: String,
            @Field("refereeId") refereeId: String?,
        ): Flowable<LoginReturnCode>

        @FormUrlEncoded
        @POST("webapi/Login/LineLogin")
        fun lineLogin(@Field("shopId") shopId: Int, @Field("code") code: String, @Field("refereeId") refereeId: String?): Flowable<LoginReturnCode>

        @FormUrlEncoded
        @POST("webapi/Login/FacebookLogin")
        fun facebookLogin(@Field("shopId") shopId: Int, @Field("accessToken") accessToken: String, @Field("refereeId") refereeId: String?): Flowable<LoginReturnCode>
    }

    private val service: Service by lazy {
        NyRetrofit.retrofit.newBuilder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(Service::class.java)
    }

    /** The identity provider's sign-in page; [scheme] is the app's return scheme for a Custom Tab, empty for the in-app web view. */
    fun getThirdPartyAuthInfo(scheme: String): Flowable<ThirdPartyAuthInfoRoot> =
        service.getThirdPartyAuthInfo(NyConfigV2.getShopId(), scheme).observeOn(AndroidSchedulers.mainThread())

    /** Trades the sign-in's access token (of [type]: a LINE sign-in's code, a Facebook access token) for the member's session (the answer sets its AUTH cookie). */
    fun loginWithAccessToken(accessToken: String, refereeId: String?, type: LoginType = LoginType.ThirdParty): Flowable<LoginReturnCode> = when (type) {
        LoginType.Line -> service.lineLogin(NyConfigV2.getShopId(), accessToken, refereeId)
        LoginType.Facebook -> service.facebookLogin(NyConfigV2.getShopId(), accessToken, refereeId)
        else -> service.loginWithAccessToken(NyConfigV2.getShopId(), accessToken, refereeId)
    }.observeOn(AndroidSchedulers.mainThread())
}
