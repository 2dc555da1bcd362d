package com.torlanix.base.work

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.torlanix.core.login.LoginStatusHelper
import java.util.concurrent.TimeUnit

/**
 * Enqueues the session workers. A member's session lasts while a logged-in member uses the app:
 * while any activity is started, KeepSessionAliveWorker pings the server every 15 minutes
 * (WorkManager's shortest period); when the last activity stops, the pings stop and
 * EndSessionWorker ends the session on the server while the AUTH cookie is still held. Coming back
 * before it ran cancels the pending end.
 */
object SessionWorkScheduler : Application.ActivityLifecycleCallbacks {
    const val KEEP_SESSION_ALIVE = "KeepSessionAlive"
    const val END_SESSION = "EndSession"

    private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    private lateinit var workManager: WorkManager
    private var startedActivities = 0

    /** Called from the Application's onCreate; WorkManager starts here when no initializer ran. */
    @JvmStatic
    fun start(app: Application) {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        workManager = WorkManager.getInstance(app)
        startedActivities = 0
        app.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
    }

    /** Every start checks, so a login made in the app is kept alive from the next screen on. */
    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (LoginStatusHelper.isLoggedIn()) {
            workManager.cancelUniqueWork(END_SESSION)
            workManager.enqueueUniquePeriodicWork(
                KEEP_SESSION_ALIVE,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<KeepSessionAliveWorker>(15, TimeUnit.MINUTES).setConstraints(online).build(),
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities > 0 || activity.isChangingConfigurations) return
        workManager.cancelUniqueWork(KEEP_SESSION_ALIVE)
        if (LoginStatusHelper.isLoggedIn()) {
            workManager.enqueueUniqueWork(
                END_SESSION,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<EndSessionWorker>().setConstraints(online).build(),
            )
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
