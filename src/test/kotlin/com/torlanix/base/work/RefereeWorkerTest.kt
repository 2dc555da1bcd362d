/*
 * Runs RefereeWorker's doWork directly on input built like a referee click, checking the returned
 * Result and the referee entries on the stub server. One click goes through a bind, a repeat, a
 * bind without ids and a stale click.
 */
package com.torlanix.base.work

import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import androidx.work.testing.TestListenableWorkerBuilder
import com.torlanix.TorlaNixApp
import com.torlanix.server
import com.torlanix.stubs.server.sessionRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RefereeWorkerTest {
    private val app get() = ApplicationProvider.getApplicationContext<TorlaNixApp>()

    private fun run(guid: String, clickedMsAgo: Long, vararg ids: Pair<String, Int>): Result = runBlocking {
        // The click time is now minus clickedMsAgo; any LocationId or EmployeeId pairs are spread
        // into the same input.
        val input = workDataOf("GUID_Key" to guid, "ShopId" to 1, "RefereeClickTime" to System.currentTimeMillis() - clickedMsAgo, *ids)
        TestListenableWorkerBuilder<RefereeWorker>(app).setInputData(input).build().doWork()
    }

    /**
     * Failure results are equal only with equal output data, so the reason code must match
     * exactly.
     */
    private fun reason(code: String) = Result.failure(workDataOf("reason" to code))

    /** A click of the last 24 h is bound once (API0001); a refused request or an old click fails. */
    @Test
    fun bindsOnlyFreshClicksOnApi0001() {
        server.sessionRoutes()
        val guid = UUID.randomUUID().toString()
        val hour = 3_600_000L
        // A click one hour old, with location 5 and employee 7, is bound.
        assertEquals(Result.success(), run(guid, hour, "LocationId" to 5, "EmployeeId" to 7))
        val bound = server.store.getAsJsonArray("referees").last().asJsonObject
        assertEquals(5, bound["locationId"].asInt)
        assertEquals(7, bound["employeeId"].asInt)
        assertEquals("BindReferee", bound["source"].asString)
        assertEquals(reason("API0003"), run(guid, hour, "LocationId" to 5, "EmployeeId" to 7))
        assertEquals(reason("API0002"), run(UUID.randomUUID().toString(), hour))
        // Counted before the stale run, so the next check proves a 25-hour-old click adds no
        // referee.
        val count = server.store.getAsJsonArray("referees").size()
        assertEquals(reason("over one day"), run(UUID.randomUUID().toString(), 25 * hour, "EmployeeId" to 7))
        assertEquals(count, server.store.getAsJsonArray("referees").size())
    }
}
