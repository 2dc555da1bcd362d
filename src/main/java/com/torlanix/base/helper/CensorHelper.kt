package com.torlanix.base.helper

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.dataOrThrow

/**
 * The store-review (censor) mode: while the shop's server says this app version is under review,
 * screens blur or hide what the review must not see.
 */
class CensorHelper private constructor() {
    @Volatile
    private var censored = false

    fun isCensored(): Boolean = censored

    /** Review mode blocks content for guests; with isForceLogin the main page asks them to log in. */
    @Volatile
    var isEnableBlock = false
        private set

    @Volatile
    var isForceLogin = false
        private set

    /** When the review mode ends, as the server gives it; null when it gives none. */
    @Volatile
    var censorExpireTime: String? = null
        private set

    /** Content is blurred while review mode blocks it (isEnableBlock). */
    fun isNeedToBlur(): Boolean = isEnableBlock

    /** Asks the server whether this app version is under review and keeps the answer. */
    suspend fun checkIsDemoBuild() {
        val data = WebApiClient.getCensorStatus(NyConfigV2.getShopId(), NyConfigV2.getAppVersionName()).dataOrThrow()?.asJsonObject
        censored = data?.get("IsCensored")?.asBoolean == true
        isEnableBlock = censored && data?.get("IsEnableBlock")?.asBoolean == true
        isForceLogin = data?.get("IsForceLogin")?.asBoolean == true
        censorExpireTime = data?.get("ExpireTime")?.takeIf { it.isJsonPrimitive }?.asString
    }

    companion object {
        private val instance = CensorHelper()

        @JvmStatic
        fun getInstance(): CensorHelper = instance
    }
}
