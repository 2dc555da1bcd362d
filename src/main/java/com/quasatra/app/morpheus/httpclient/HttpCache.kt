package com.quasatra.app.morpheus.httpclient

import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import java.util.concurrent.ConcurrentHashMap

/** When each cached design-cloud response (by full URL) runs out, in epoch milliseconds. */
object HttpCacheStore {
    private val expiredAt = ConcurrentHashMap<String, Long>()

    /** A 304 answer confirmed the cached copy: it is good until newExpiredAtTimestamp. */
    fun renewal(url: String, newExpiredAtTimestamp: Long) {
        expiredAt[url] = newExpiredAtTimestamp
    }

    fun isExpired(url: String, now: Long = System.currentTimeMillis()): Boolean = (expiredAt[url] ?: 0L) <= now
}

object HttpCacheHelper {
    /** Now plus the response's Cache-Control max-age; now when it has none. */
    fun expiredAtTimestamp(headers: Headers, now: Long = System.currentTimeMillis()): Long {
        val maxAge = headers[HttpHeaders.CacheControl]?.split(",")
            ?.map { it.trim() }?.firstOrNull { it.startsWith("max-age=") }
            ?.substringAfter("=")?.toLongOrNull() ?: 0L
        return now + maxAge * 1000
    }
}
