package com.torlanix.base.api

import retrofit2.Response
import retrofit2.http.POST

/** The shop's login API: the member's session (AUTH cookie) kept alive or ended. */
interface LoginApiService {
    /** Refreshes the session of the AUTH cookie; the body is true while the session is known. */
    @POST("webapi/Login/KeepSessionAlive")
    suspend fun keepSessionAlive(): Response<Boolean?>

    /** Ends the session of the AUTH cookie on the server. */
    @POST("webapi/Login/EndSession")
    suspend fun endSession(): Response<Boolean?>
}

class LoginApiClient {
    companion object : LoginApiService by NyRetrofit.create()
}
