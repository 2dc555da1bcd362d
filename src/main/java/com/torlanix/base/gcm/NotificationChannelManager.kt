/*
 * Builds one channel at default importance, named from the app's strings, and registers it under
 * CHANNEL_ID, the id a notification must name to be posted to this channel.
 */
package com.torlanix.base.gcm

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.torlanix.module.base.R

/** Creates the app's notification channels (needed on Android 8+ before posting). */
class NotificationChannelManager {
    fun createChannels(context: Context) {
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.notification_channel_name))
            .build()
        // Repeating this for an existing id keeps the user's settings for that channel.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "torlanix-notification"
    }
}
