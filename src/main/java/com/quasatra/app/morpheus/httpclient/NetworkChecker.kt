package com.quasatra.app.morpheus.httpclient

import android.content.Context
import android.net.ConnectivityManager

/** Tells the engine whether the device is online before it fetches a page. */
class NetworkChecker(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected == true
}
