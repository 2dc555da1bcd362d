package com.torlanix.base.gcm

import android.content.Context
import androidx.core.app.NotificationCompat
import com.torlanix.module.base.R

/** A notification builder on a channel with the app's small icon, dismissed when tapped. */
object NotificationCompatBuilderFactory {
    @JvmStatic
    fun create(context: Context, channelId: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.logo_nav)
            .setAutoCancel(true)
}
