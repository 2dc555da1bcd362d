package com.torlanix.core.web.core.util

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2

/** The web view's user agent with the app's mark, so the shop's pages know they are in the app. */
class NyWebUserAgent(private val context: Context) {
    fun getUserAgent(default: String?): String =
        "${default.orEmpty()} TorlaNixApp/${NyConfigV2.getAppVersionName()} (${context.packageName})".trim()
}
