package com.torlanix.monitor

import android.app.Activity
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reports a launch that has not moved on within [TIMEOUT_MILLIS] as a non-fatal error. The watch
 * ends with [cancel], with the scope, or when the activity is finishing by then.
 */
class LaunchTimeoutMonitor(
    private val activity: Activity,
    private val tag: String,
    private val scope: CoroutineScope,
) {
    private var job: Job? = null

    fun start() {
        job?.cancel()
        job = scope.launch {
            delay(TIMEOUT_MILLIS)
            if (!activity.isFinishing) {
                NyCrashlytics.getInstance().recordException(LaunchTimeoutException("$tag: launch took over $TIMEOUT_MILLIS ms"))
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    class LaunchTimeoutException(message: String) : Exception(message)

    companion object {
        const val TIMEOUT_MILLIS = 15_000L
    }
}
