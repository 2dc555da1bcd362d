/*
 * Declares the shop API's account-binding endpoints with Retrofit. Each endpoint has a suspend
 * wrapper that sends the configured shop id and unpacks the ReturnCode/Message/Data envelope into
 * what the view model needs. Missing data becomes an empty or default value, but a failed HTTP
 * call still throws to the caller.
 */
package com.torlanix.memberzone.accountbinding

import com.google.gson.annotations.SerializedName
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.memberzone.BindingLineMemberResult
import com.torlanix.memberzone.accountbinding.model.AccountBindingStatusWrapper
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The shop API's envelope: ReturnCode, Message and Data. */
class BindingResponse<T>(
    @SerializedName("ReturnCode") val returnCode: String?,
    @SerializedName("Message") val message: String?,
    @SerializedName("Data") val data: T?,
)

/**
 * With every constructor parameter defaulted, a missing field keeps its default: no official
 * account, and no channel id.
 */
class LineOfficialAccountData(@SerializedName("HasLineOfficialAccount") val hasLineOfficialAccount: Boolean = false)
class LineChannelData(@SerializedName("ChannelId") val channelId: String? = null)

/** Whether the member may bind Hami Point; an invalid answer carries the reason. */
class HamiValidation(
    @SerializedName("IsValid") val isValid: Boolean = false,
    @SerializedName("ErrorCode") val errorCode: String? = null,
    @SerializedName("ErrorMessage") val errorMessage: String? = null,
)

/** The Hami Point binding policy the member agrees to. */
data class HamiPolicyData(@SerializedName("Title") val title: String? = null, @SerializedName("Content") val content: String? = null)

/** The unbind answer; the fields are read by position (isSuccess, returnCode, returnMsg). */
data class UnbindHamiPointResult(val isSuccess: Boolean, val returnCode: String?, val returnMsg: String?)

/** The member's outside-account bindings (LINE, Facebook, Hami Point) on the shop server. */
class AccountBindingRepo {
    /**
     * The GET endpoints send shopId as a query parameter and the POST endpoints send it as a form
     * field.
     */
    private interface Api {
        @GET("webapi/AccountBinding/StatusList")
        suspend fun statusList(@Query("shopId") shopId: Int): BindingResponse<List<AccountBindingStatusWrapper>>

        @GET("webapi/AccountBinding/PaymentStatusList")
        suspend fun paymentStatusList(@Query("shopId") shopId: Int): BindingResponse<List<AccountBindingStatusWrapper>>

        @GET("webapi/AccountBinding/LineOfficialAccount")
        suspend fun lineOfficialAccount(@Query("shopId") shopId: Int): BindingResponse<LineOfficialAccountData>

        @GET("webapi/AccountBinding/LineChannelId")
        suspend fun lineChannelId(@Query("shopId") shopId: Int): BindingResponse<LineChannelData>

        @FormUrlEncoded
        @POST("webapi/AccountBinding/BindLine")
        suspend fun bindLine(@Field("shopId") shopId: Int, @Field("code") code: String): BindingResponse<Any>

        @FormUrlEncoded
        @POST("webapi/AccountBinding/BindFacebook")
        suspend fun bindFacebook(@Field("shopId") shopId: Int, @Field("accessToken") accessToken: String): BindingResponse<Any>

        @GET("webapi/AccountBinding/HamiPoint/CheckValid")
        suspend fun checkHamiValid(@Query("shopId") shopId: Int): BindingResponse<HamiValidation>

        @GET("webapi/AccountBinding/HamiPoint/Policy")
        suspend fun hamiPolicy(@Query("shopId") shopId: Int): BindingResponse<HamiPolicyData>

        @FormUrlEncoded
        @POST("webapi/AccountBinding/HamiPoint/Unbind")
        suspend fun unbindHami(@Field("shopId") shopId: Int): BindingResponse<Any>
    }

    /**
     * Created from the shared Retrofit instance on first use, once per repo.
     */
    private val api: Api by lazy { NyRetrofit.retrofit.create(Api::class.java) }
    /**
     * A getter, so each call reads the current shop id rather than one fixed at construction.
     */
    private val shopId get() = NyConfigV2.getShopId()

    /**
     * Missing Data gives an empty list, so the screen shows no rows rather than failing.
     */
    suspend fun getAccountBindingStatusList() = api.statusList(shopId).data.orEmpty()
    suspend fun getPaymentAccountBindingStatusList() = api.paymentStatusList(shopId).data.orEmpty()
    suspend fun hasLineOfficialAccount() = api.lineOfficialAccount(shopId).data?.hasLineOfficialAccount ?: false
    suspend fun getLineChannelId() = api.lineChannelId(shopId).data?.channelId.orEmpty()
    /**
     * Only the return code decides the LINE result; Data is not read.
     */
    suspend fun bindLineMember(code: String) = BindingLineMemberResult.from(api.bindLine(shopId, code).returnCode)
    /**
     * Returns the whole envelope, so the caller can read both the code and the message.
     */
    suspend fun bindFbSocial(accessToken: String) = api.bindFacebook(shopId, accessToken)
    /**
     * Missing data counts as not valid, with no error code or message.
     */
    suspend fun checkBindingValid() = api.checkHamiValid(shopId).data ?: HamiValidation()
    suspend fun checkHamiPolicy() = api.hamiPolicy(shopId).data
    /**
     * Success only when the return code equals "API0001"; the server's message is passed on as
     * returnMsg.
     */
    suspend fun unbindHamiPoint() = api.unbindHami(shopId).let { UnbindHamiPointResult(it.returnCode == "API0001", it.returnCode, it.message) }
}
