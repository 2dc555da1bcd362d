package com.torlanix.base.agatha

import android.content.Context
import android.util.Log
import com.torlanix.core.model.agatha.AgathaEventData

/** The app's event log ("Agatha"): each batch of events is written as one device log line. */
class AppProxyLogger private constructor(private val packageName: String) {

    fun logEvents(events: List<AgathaEventData>) {
        Log.i(TAG, events.joinToString(prefix = "$packageName: ") { "${it.key}=${it.value}" })
    }

    /** A URL a web page opened, with the pages before it. */
    fun logClearText(
        url: String,
        source: String,
        viewType: String? = null,
        urlHistory: List<String> = emptyList(),
        previousRedirectUrl: String? = null,
    ) {
        Log.i(TAG, "$packageName: clearText $source $url view=$viewType from=$previousRedirectUrl history=$urlHistory")
    }

    fun logPageVisit(url: String, viewType: String?, previousUrl: String?) {
        Log.i(TAG, "$packageName: pageVisit $url view=$viewType from=$previousUrl")
    }

    /** A failed API call: its URL, error code, HTTP status, message and answer. */
    fun logApiError(url: String?, errorCode: String?, statusCode: Int, errorMessage: String?, responseBody: String?) {
        Log.w(TAG, "$packageName: apiError $errorCode $statusCode $url $errorMessage $responseBody")
    }

    /** A purchase ([transactionId]) and how it was seen ([pattern], an AgathaGaPurchasePattern value). */
    fun logPurchase(transactionId: String, pattern: String) {
        Log.i(TAG, "$packageName: purchase $transactionId pattern=$pattern")
    }

    companion object {
        private const val TAG = "AppProxyLogger"

        @Volatile
        private var instance: AppProxyLogger? = null

        @JvmStatic
        fun getInstance(context: Context): AppProxyLogger =
            instance ?: synchronized(this) {
                instance ?: AppProxyLogger(context.applicationContext.packageName).also { instance = it }
            }
    }
}
