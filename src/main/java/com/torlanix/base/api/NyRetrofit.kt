/*
 * Builds one lazily created Retrofit on the configured API server with Gson bodies. Its cookie jar
 * saves only the AUTH, U_AUTH and USER_KEY cookies to TorlaNixCookieStore and attaches the stored
 * ones to each request. The services made through it share those cookies.
 */
package com.torlanix.base.api

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one HTTP stack of the shop's API clients: the server of the shop's setting, Gson bodies, and
 * the session cookies kept in TorlaNixCookieStore (sent with every call, updated from every answer).
 */
object NyRetrofit {
    private val sessionCookies = listOf(TorlaNixCookieStore.AUTH, TorlaNixCookieStore.U_AUTH, TorlaNixCookieStore.USER_KEY)

    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.filter { it.name in sessionCookies }.forEach {
                // A cookie whose expiry has already passed is stored as null rather than with its
                // value.
                TorlaNixCookieStore.save(it.name, if (it.expiresAt < System.currentTimeMillis()) null else it.value)
            }
        }

        // Each request rebuilds its cookies from whatever the store holds at that moment. They are
        // host-only with path /, and unset ones are dropped.
        override fun loadForRequest(url: HttpUrl): List<Cookie> = listOfNotNull(
            TorlaNixCookieStore.getAuth()?.let { cookie(url, TorlaNixCookieStore.AUTH, it) },
            TorlaNixCookieStore.getUAuth()?.let { cookie(url, TorlaNixCookieStore.U_AUTH, it) },
            TorlaNixCookieStore.getUserKey()?.let { cookie(url, TorlaNixCookieStore.USER_KEY, it) },
        )

        private fun cookie(url: HttpUrl, name: String, value: String) =
            Cookie.Builder().hostOnlyDomain(url.host).path("/").name(name).value(value).build()
    }

    /**
     * Because it is lazy, the API server is read once, at first use.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(NyConfigV2.getApiServer() + "/")
            .client(OkHttpClient.Builder().cookieJar(cookieJar).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    inline fun <reified T> create(): T = retrofit.create(T::class.java)
}
