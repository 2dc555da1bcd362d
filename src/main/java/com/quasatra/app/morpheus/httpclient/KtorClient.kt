/*
 * Sets up the shared Ktor HTTP client through commonConfig. It installs plugins on any
 * HttpClientConfig and returns that same config so calls can be chained. Each request gets a
 * dc-domain header, a 30-second timeout, lenient JSON handling and a Morpheus user agent.
 * Responses go through HTTP caching, full logging routed to Kermit, and an observer that extends
 * cache entries on 304 replies. domainList and certificateList are top-level lists of host names
 * and pin strings.
 */
package com.quasatra.app.morpheus.httpclient

import co.touchlab.kermit.Logger

import com.quasatra.app.morpheus.getUserAgent
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.headers
import io.ktor.client.statement.request
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

/**
 * Bare host names with no scheme or path.
 */
val domainList = listOf(
    "design-api.example",
    "design-api-aws.example",
    "design-api-gcp.example",
    "fts-api.example",
    "static.example"
)

// SHA-256 public key pins for the hosts above
val certificateList = listOf(
    "sha256/hxqRlPTu1bMS/0DITB1SSu0vd4u/8l8TjPgfaAp63Gc=",
    "sha256/Vfd95BwDeSQo+NUYxVEEIlvkOlWY2SalKK1lPhzOx78=",
    "sha256/QXnt2YHvdHR3tJYmQIr0Paosp6t/nggsEGD4QJZ3Q0g=",
    "sha256/mEflZT5enoR1FuXLgYYGqnVEoZvmf9c2bVBpiOjYQ0c=",
    "sha256/CLOmM1/OXvSPjw5UOYbAf9GKOxImEp9hhku9W90fHMk=",
    "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=",
    "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
    "sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU=",
    "sha256/ICGRfpgmOUXIWcQ/HXPLQTkFPEFPoDyjvH7ohhQpjzs=",
    "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
    "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=",
    "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
    "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
    "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
    "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
    "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
    "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
    "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
    "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
    "sha256/tYU57KoTkhzNuA0400h1/eZHHFoVnZvu8vpvmZg71hE=",
    "sha256/tYU57KoTkhzNuA0400h1/eZHHFoVnZvu8vpvmZg71hE=",
    "sha256/ZLtb2AMR+j9TvZlATKuHYq1uBIRH0Kl/IZ/OyhZh83w=",
    "sha256/ZLtb2AMR+j9TvZlATKuHYq1uBIRH0Kl/IZ/OyhZh83w=",
    "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
    "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
    "sha256/G9pa//g3gTgL9wgZj599LbHgZ/FLuep7rnCqwLAwXns=",
    "sha256/G9pa//g3gTgL9wgZj599LbHgZ/FLuep7rnCqwLAwXns=",
    "sha256/fFO133kTXZr2GV72u3OrmMLImVC4krGS3/14TbklpBw=",
    "sha256/fFO133kTXZr2GV72u3OrmMLImVC4krGS3/14TbklpBw=",
    "sha256/s5SRPmhQ/9M4pBTJFJbNff5De6KuZpZr6r1/ZkgUbbE=",
    "sha256/F3CN/yt/rsnLG1IV67JCHZewVDyTb6ydbgK5LyDlxwc=",
    "sha256/F3CN/yt/rsnLG1IV67JCHZewVDyTb6ydbgK5LyDlxwc=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="
)

/**
 * Callers that leave out ecAppVersion pass an empty string to getUserAgent.
 */
fun HttpClientConfig<*>.commonConfig(domain: String, ecAppVersion: String = ""): HttpClientConfig<*> {
    install(DefaultRequest) {
        headers {
            // DefaultRequest applies this to every request, so each call carries the domain given
            // here.
            append("dc-domain", domain)
        }
    }
    install(HttpTimeout) {
        // 30000 ms is 30 seconds for the whole request.
        requestTimeoutMillis = 30000
    }
    install(ContentNegotiation) {
        // isLenient accepts JSON that does not strictly follow the spec. prettyPrint only changes
        // how outgoing bodies are formatted.
        json(Json {
            prettyPrint = true
            isLenient = true
        })
    }
    // With level ALL the plugin builds messages for headers and bodies. The threshold check below
    // only decides whether they reach Kermit.
    install(Logging) {
        logger = object : io.ktor.client.plugins.logging.Logger {
            override fun log(message: String) {
                // Logged at Debug level when the app-wide threshold allows it
                if (DCLogger._logLevelThreshold.value <= LogLevel.Debug.value) {
                    Logger.d("[KERNEL] ktor http client -> $message")
                }
            }
        }
        level = io.ktor.client.plugins.logging.LogLevel.ALL
    }
    install(HttpCache)
    install(UserAgent) {
        // The final string is "Morpheus " followed by whatever getUserAgent returns.
        agent = "Morpheus ${getUserAgent(ecAppVersion)}"
    }
    install(ResponseObserver) {
        // This runs for every response, but acts only on 304 Not Modified. The stored expiry for
        // the full request URL is then pushed out to a new time computed from the 304 headers.
        onResponse { response ->
            if (response.status.value == 304) {
                HttpCacheStore.renewal(
                    url = response.request.url.toString(),
                    newExpiredAtTimestamp = HttpCacheHelper.expiredAtTimestamp(response.headers)
                )
            }
        }
    }
    // Returning the receiver lets callers chain further configuration.
    return this
}
