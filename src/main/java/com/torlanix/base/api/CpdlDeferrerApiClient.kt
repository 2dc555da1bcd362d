package com.torlanix.base.api

import retrofit2.http.GET
import retrofit2.http.Query

/** What the deferrer found for this device: the CPDL string of the link it clicked, or null. */
class CpdlDeferrerResult(val data: String?)

/**
 * The deferred deep-link service: for an install without a referrer it matches the device (OS
 * version, screen pixels and size) against recent link clicks of the brand.
 */
interface CpdlDeferrerApiService {
    @GET("api/cpdl/deferrer")
    suspend fun getDeferrerResult(
        @Query("brandId") brandId: Int,
        @Query("subBrandId") subBrandId: String,
        @Query("env") env: String,
        @Query("osVersion") osVersion: String,
        @Query("pixel") pixel: String,
        @Query("size") size: String,
    ): CpdlDeferrerResult
}

class CpdlDeferrerApiClient {
    companion object : CpdlDeferrerApiService by NyRetrofit.create()
}
