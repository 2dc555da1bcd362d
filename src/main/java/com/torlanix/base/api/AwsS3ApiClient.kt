package com.torlanix.base.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Files the shop keeps on AWS S3 (e.g. a store's multilingual introduction HTML), fetched as they are. */
object AwsS3ApiClient {
    private val client by lazy { OkHttpClient() }

    /** The text of the file at [url]; an HTTP error throws IOException. */
    @JvmStatic
    suspend fun getHtml(url: String): String = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string().orEmpty()
        }
    }
}
