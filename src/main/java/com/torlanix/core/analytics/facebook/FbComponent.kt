package com.torlanix.core.analytics.facebook

import android.util.Log

/**
 * Facebook SDK glue. The SDK is not built in (Facebook sign-in is its web page, opened by URL), so
 * there is no SDK session: logging out is written to the log (tag "FbComponent").
 */
class FbComponent private constructor() {
    fun logOut() {
        Log.d(TAG, "logOut")
    }

    companion object {
        private const val TAG = "FbComponent"
        private val instance = FbComponent()

        /** The one FbComponent (its getInstance). */
        @JvmStatic
        fun i(): FbComponent = instance
    }
}
