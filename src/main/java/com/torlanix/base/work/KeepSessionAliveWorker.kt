/*
 * Background work that calls LoginApiClient.keepSessionAlive and reports success even on an
 * exception, so WorkManager never retries a failed call.
 */
package com.torlanix.base.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torlanix.base.api.LoginApiClient

class KeepSessionAliveWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = try {
        LoginApiClient.keepSessionAlive()
        Result.success()
    } catch (exception: Exception) {
        Result.success()
    }
}
