/*
 * Background work that records a referee binding through WebApiClient.insertReferee, using IDs and
 * a click timestamp from the work's input data. Clicks older than one day fail at once without a
 * call. Otherwise the response body's return code decides the result, and each failure carries a
 * "reason" string in its output data. An HttpException requests a retry; other exceptions are not
 * caught here.
 */
package com.torlanix.base.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.DeepLinkActionParser
import com.torlanix.data.model.referee.RefereeInsert
import retrofit2.HttpException

class RefereeWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    private fun getInputInt(idKey: String): Int? {
        // -1 marks a missing key, so a stored value of -1 is also read as null.
        val input = inputData.getInt(idKey, -1)
        return if (input == -1) null else input
    }

    private fun toResult(returnData: RefereeInsert?): Result {
        return returnData?.let {
            val info = "returnData $returnData"
            // Only return code API0001 counts as success; any other code becomes the failure
            // reason, and a null body gives the reason "no data".
            if (it.returnCode == "API0001") Result.success() else Result.failure(
                Data.Builder().putString("reason", returnData.returnCode).build()
            )
        } ?: Result.failure(
            Data.Builder().putString("reason", "no data").build()
        )
    }

    override suspend fun doWork(): Result {
        return try {
            val uuid: String? = inputData.getString("GUID_Key")
            val shopId: Int = inputData.getInt("ShopId", 0)
            val employeeId: Int? = getInputInt("LocationId")
            val salesId: Int? = getInputInt("EmployeeId")
            val clickTime: Long = inputData.getLong("RefereeClickTime", 0)
            val sourceTypeString: String? = inputData.getString("SourceType")
            val source: String = sourceTypeString
                ?: DeepLinkActionParser.ActionType.BIND_REFEREE.value

            // 86400000 ms is 24 hours. A missing click time defaults to 0, which makes the age far
            // over a day, so that case fails.
            if (System.currentTimeMillis() - clickTime <= 86400000) {
                val response = WebApiClient.insertReferee(
                    uuid,
                    shopId,
                    employeeId ?: -1,
                    salesId,
                    true,
                    source
                )
                toResult(response?.body())
            } else {
                Result.failure(
                    Data.Builder().putString("reason", "over one day").build()
                )
            }
        } catch (exception: HttpException) {
            Result.retry()
        }
    }

    companion object
}
