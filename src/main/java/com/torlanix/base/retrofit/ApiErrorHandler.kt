/*
 * Logs each API failure at error level, with its message and stack trace.
 */
package com.torlanix.base.retrofit

import android.util.Log

/** Reports an API failure. */
object ApiErrorHandler {
    @JvmStatic
    fun handle(throwable: Throwable) {
        Log.e("ApiErrorHandler", "API error: ${throwable.message}", throwable)
    }
}
