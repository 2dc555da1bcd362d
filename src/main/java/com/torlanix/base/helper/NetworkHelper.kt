package com.torlanix.base.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat

/** Listens for connectivity changes while registered; the system sends the current state at once. */
class NetworkHelper {
    private var receiver: BroadcastReceiver? = null

    fun interface OnReceiveListener {
        fun onReceive(context: Context)
    }

    /** A second register before unregister keeps the first receiver. */
    fun register(context: Context, listener: OnReceiveListener) {
        if (receiver != null) return
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = listener.onReceive(context)
        }
        @Suppress("DEPRECATION")
        ContextCompat.registerReceiver(
            context, newReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        receiver = newReceiver
    }

    fun unregister(context: Context) {
        receiver?.let(context::unregisterReceiver)
        receiver = null
    }
}
