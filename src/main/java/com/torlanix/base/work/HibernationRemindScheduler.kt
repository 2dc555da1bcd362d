package com.torlanix.base.work

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules the hibernation reminder: each app start moves it to [DAYS_IDLE] days from now,
 * so it is only posted when the app has not been opened for that long.
 */
object HibernationRemindScheduler {
    const val WORK_NAME = "HibernationRemind"
    const val DAYS_IDLE = 30L

    /** Called from the Application's onCreate, after WorkManager is initialised. */
    @JvmStatic
    fun schedule(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<HibernationRemindWorker>().setInitialDelay(DAYS_IDLE, TimeUnit.DAYS).build(),
        )
    }
}
