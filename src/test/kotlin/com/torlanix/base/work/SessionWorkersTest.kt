/*
 * Tests the session workers and their scheduler under Robolectric against the stub server. The
 * first test runs each worker directly through TestListenableWorkerBuilder, then reads the stub
 * store's "sessions" and "sessionsSeen" objects and the login status to see what the workers did.
 * The second test drives an activity through its lifecycle and reads the state of each unique work
 * name from a test WorkManager. Both tests depend on login() to put a session in place first.
 */
package com.torlanix.base.work

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.torlanix.TorlaNixApp
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.server
import com.torlanix.stubs.server.sessionRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SessionWorkersTest {
    private val app get() = ApplicationProvider.getApplicationContext<TorlaNixApp>()
    private val sessions get() = server.store.getAsJsonObject("sessions")

    /**
     * Makes a random session id, maps it to member 1001 in the stub's "sessions", and saves it as
     * the AUTH cookie so the workers send it; returns the id for the checks.
     */
    private fun login(): String = UUID.randomUUID().toString().also {
        server.sessionRoutes()
        sessions.addProperty(it, "1001")
        TorlaNixCookieStore.save(TorlaNixCookieStore.AUTH, it)
    }

    /**
     * single() throws unless exactly one WorkInfo exists under the name, so each name must hold
     * one request at a time.
     */
    private fun state(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single().state

    /** Keep-alive refreshes the member's session; end-session ends it and the AUTH cookie goes. */
    @Test
    fun keepAliveThenEndSession() {
        val auth = login()
        assertEquals(Result.success(), runBlocking { TestListenableWorkerBuilder<KeepSessionAliveWorker>(app).build().doWork() })
        assertTrue(server.store.getAsJsonObject("sessionsSeen").has(auth))
        assertEquals(Result.success(), runBlocking { TestListenableWorkerBuilder<EndSessionWorker>(app).build().doWork() })
        assertFalse(sessions.has(auth))
        assertFalse(LoginStatusHelper.isLoggedIn())
        // An unknown session is not kept alive; the worker still reports success.
        assertEquals(Result.success(), runBlocking { TestListenableWorkerBuilder<KeepSessionAliveWorker>(app).build().doWork() })
        assertFalse(server.store.getAsJsonObject("sessionsSeen").has(auth))
    }

    /** The scheduler keeps a logged-in member's session alive while the app is in use, and ends it after. */
    @Test
    fun schedulerFollowsTheAppInUse() {
        // Must run before start(), so the scheduler gets this WorkManager; the synchronous
        // executor makes each enqueue or cancel take effect before the next assertion.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        SessionWorkScheduler.start(app)
        login()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(WorkInfo.State.ENQUEUED, state(SessionWorkScheduler.KEEP_SESSION_ALIVE))
        // Stopping the only activity is what switches the scheduler from keep-alive to end-session
        // work.
        screen.pause().stop()
        assertEquals(WorkInfo.State.CANCELLED, state(SessionWorkScheduler.KEEP_SESSION_ALIVE))
        assertEquals(WorkInfo.State.ENQUEUED, state(SessionWorkScheduler.END_SESSION))
        // Starting the activity again cancels the pending end-session work.
        screen.start()
        assertEquals(WorkInfo.State.CANCELLED, state(SessionWorkScheduler.END_SESSION))
    }
}
