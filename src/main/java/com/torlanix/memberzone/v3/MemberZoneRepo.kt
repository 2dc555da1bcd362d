/*
 * Fetches the shop's custom member-zone layout for the configured shop id with a suspending
 * Retrofit call and unwraps the response's data.
 */
package com.torlanix.memberzone.v3

import com.google.gson.annotations.SerializedName
import com.torlanix.base.api.NyRetrofit
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.memberzone.custom.Block
import com.torlanix.memberzone.accountbinding.BindingResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop's own member-zone layout: its blocks, and what binding LINE gives. */
class CustomMemberZoneLayout(
    @SerializedName("Blocks") val blocks: List<Block>?,
    @SerializedName("LineBindingReward") val lineBindingReward: String?,
)

class MemberZoneRepo {
    private interface Api {
        @GET("webapi/MemberZone/CustomLayout")
        suspend fun customLayout(@Query("shopId") shopId: Int): BindingResponse<CustomMemberZoneLayout>
    }

    /**
     * Created on first use from the shared Retrofit instance.
     */
    private val api: Api by lazy { NyRetrofit.retrofit.create(Api::class.java) }

    /**
     * Returns null when the response has no data. A failed request throws, so callers catch it.
     */
    suspend fun getCustomLayout(): CustomMemberZoneLayout? = api.customLayout(NyConfigV2.getShopId()).data
}
