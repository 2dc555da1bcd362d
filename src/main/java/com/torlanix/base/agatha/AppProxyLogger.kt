package com.torlanix.base.agatha

import android.content.Context
import android.util.Log
import com.torlanix.core.model.agatha.AgathaEventData

/** The app's event log ("Agatha"): each batch of events is written as one device log line. */
class AppProxyLogger private constructor(private val packageName: String) {

    fun logEvents(events: List<AgathaEventData>) {
        Log.i(TAG, events.joinToString(prefix = "$packageName: ") { "${it.key}=${it.value}" })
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
