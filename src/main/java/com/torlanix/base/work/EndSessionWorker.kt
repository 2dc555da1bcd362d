/*
 * Background work that ends the login session through LoginApiClient. An HttpException asks
 * WorkManager to retry. Any other exception, or a completed call with any status code, counts as
 * success, so the work is not rescheduled.
 */
package com.torlanix.base.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torlanix.base.api.LoginApiClient
import com.torlanix.core.global.config.NyConfigV2
import retrofit2.HttpException
import retrofit2.Response

class EndSessionWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = try {
        val response: Response<Boolean?>? = LoginApiClient.endSession()
        if (NyConfigV2.isLogEnabled()) {
            val info = "${this@EndSessionWorker::class.java.name} do work, return code ${response?.code()}"
        }
        Result.success()
    } catch (e: HttpException) {
        Result.retry()
    } catch (e: Exception) {
        if (NyConfigV2.isLogEnabled()) {
            val info = "${this@EndSessionWorker::class.java.name} do work, return error $e"
        }
        Result.success()
    }
}
