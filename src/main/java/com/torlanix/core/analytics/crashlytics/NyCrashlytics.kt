package com.torlanix.core.analytics.crashlytics

import android.net.Uri
import android.util.Log

/**
 * Crash-report breadcrumbs and non-fatal errors. Crashlytics is an outside service that is not
 * built in, so they go to the log.
 */
class NyCrashlytics private constructor() {
    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal", throwable)
    }

    fun logScreen(screenName: String) = log("screen: $screenName")

    fun logScreenWithTitle(screenName: String, title: String) = log("screen: $screenName, title: $title")

    fun logProduct(productId: Int, title: String?) = log("product: $productId, $title")

    fun logCategoryProduct(productId: Int, title: String?) = log("category product: $productId, $title")

    fun logPromoteId(promoteId: Int) = log("promote: $promoteId")

    fun setCartV2Enabled(enabled: Boolean) = log("cartV2Enabled: $enabled")

    /** The member the next reports are about: the user key, and whether a session (auth) is set; the session itself is not written. */
    fun setUserInfo(auth: String?, userKey: String?) = log("user: $userKey, session: ${!auth.isNullOrEmpty()}")

    fun logUri(uri: Uri) = log("uri: $uri")

    fun logWebViewUrl(url: String, packageName: String) = log("webview: $url ($packageName)")

    fun logEvent(category: String?, action: String?) = log("event: $category, $action")

    fun logEventWithLabel(category: String?, action: String?, label: String?) = log("event: $category, $action, $label")

    companion object {
        private const val TAG = "NyCrashlytics"

        /** Kotlin reads NyCrashlytics.instance; Java and Kotlin also call NyCrashlytics.getInstance(). */
        @JvmField
        val instance = NyCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
