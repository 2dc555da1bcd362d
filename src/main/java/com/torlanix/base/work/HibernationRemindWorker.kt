/*
 * Posts one hibernation-reminder notification from background work. It first sets up the
 * notification channels. It then builds a VIEW intent for an https app-link URI, with extras
 * asking the main activity to open its main page, wraps that intent in an immutable PendingIntent
 * and shows the notification. Any exception along the way ends the work as failed.
 */
package com.torlanix.base.work

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torlanix.base.gcm.NotificationChannelManager
import com.torlanix.base.gcm.NotificationCompatBuilderFactory
import com.torlanix.base.router.args.MainActivityArgs
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.NyBaseRoutes

class HibernationRemindWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    @SuppressLint("MissingPermission")
    override suspend fun doWork(): Result {
        return try {
            val channelManager = NotificationChannelManager()
            // Channels are set up on every run, before the builder below names its channel id.
            channelManager.createChannels(applicationContext)
            val mainActivityArgs = MainActivityArgs(
                startPage = NyBaseRoutes.toMainPage(NyRouteDestinations)
            )
            val bundle: Bundle = mainActivityArgs.toBundle()

            val intent = Intent(Intent.ACTION_VIEW).apply {
                val uriBuilder: Uri.Builder = Uri.Builder().scheme("https")
                this.data = uriBuilder.authority(applicationContext.getString(R.string.cpdl_app_link_domain)).build()
                // NEW_TASK is required when starting an activity from a non-activity context;
                // CLEAR_TASK discards the task the target activity would join.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtras(bundle)
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, a later reminder reuses this
            // PendingIntent and replaces its extras.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE
            )

            val compatBuilder: NotificationCompat.Builder =
                NotificationCompatBuilderFactory.create(applicationContext, "torlanix-notification")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(applicationContext.getString(R.string.hibernation_reminder_title) + "😍")
                    .setContentText(applicationContext.getString(R.string.hibernation_reminder_message))
                    .setContentIntent(pendingIntent)
            val compatManager: NotificationManagerCompat = NotificationManagerCompat.from(applicationContext)
            // Because the id is fixed at 281, a later reminder replaces this notification instead
            // of adding a second one.
            compatManager.notify(281, compatBuilder.build())
            Result.success()
        } catch (exception: Exception) {
            Result.failure()
        }
    }

    companion object
}
