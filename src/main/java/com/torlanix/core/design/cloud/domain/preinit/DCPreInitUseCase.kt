package com.torlanix.core.design.cloud.domain.preinit

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.core.global.config.NyConfigV2

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/** Fetches the design-cloud config at launch and tells whether the design cloud can be used. */
class DCPreInitUseCase {

    /**
     * Fetches the config from the shop server, keeps it in DCPreInitStore and gives its domain and
     * hosts to the design-cloud app. Returns the config as JSON, or null when the shop has none.
     * Throws IOException when the server cannot be reached or answers with an error.
     */
    suspend fun getConfigAsJson(): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(NyConfigV2.getApiServer() + PATH).build()
        val body = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from ${request.url}")
            response.body.string()
        }
        val envelope = JsonParser.parseString(body).asJsonObject
        val returnCode = envelope["ReturnCode"]?.asString
        if (returnCode != "API0001") throw IOException("$returnCode from ${request.url}")

        val data = envelope["Data"]?.takeUnless { it.isJsonNull }
        val info = data?.let { Gson().fromJson(it, DCInitInfo::class.java) }
        DCPreInitStore.initInfo = info
        DCPreInitStore.isFetched = true
        if (info != null && info.isAvailable()) {
            QuasaTraAppProvider.getInstance().getQuasaTraApp()?.appGlobal?.apply {
                updateDomain(info.domain.orEmpty())
                updateHostList(info.hostList.orEmpty())
            }
        }
        data?.toString()
    }

    /** True once a usable config has been fetched. */
    fun hasPreInitData(): Boolean = DCPreInitStore.initInfo?.isAvailable() == true

    companion object {
        const val PATH = "/api/designcloud/preinit"

        private val client by lazy { OkHttpClient() }
    }
}
