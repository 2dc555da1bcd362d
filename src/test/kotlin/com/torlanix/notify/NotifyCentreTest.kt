package com.torlanix.notify

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.clickComposeText
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.notifyRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotifyCentreTest {
    @Before
    fun startServer() {
        server.notifyRoutes()
    }

    private fun unreadOnServer(): Int = JsonParser.parseString(
        java.net.URL("${NyConfigV2.getApiServer()}/webapi/Notify/Messages?shopId=1&guid=${IdManager.getDeviceId()}").readText()
    ).asJsonObject.getAsJsonObject("Data").get("UnreadCount").asInt

    private fun openCentre(): NotifyTabActivity {
        val main = launchMain()
        NyRouteDestinations.toNotifyTab().navigate(main)
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(NotifyTabActivity::class.java, intent).setup().get()
    }

    /** J66: the centre lists the server's messages; opening one and then "mark all read" leave nothing unread. */
    @Test
    fun listsMessagesAndMarksOneThenAllRead() {
        val centre = openCentre()
        assertTrue(idleUntil { screenTexts(centre).containsAll(listOf("Winter sale starts", "New arrivals", "Shop news", "My messages", "Announcement")) })
        assertEquals(3, unreadOnServer())

        val list = centre.findViewById<RecyclerView>(R.id.notify_recyclerview)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(idleUntil { unreadOnServer() == 2 })

        val markAll = centre.findViewById<View>(R.id.mark_all_read_view)
        assertTrue(markAll.isEnabled)
        markAll.performClick()
        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        clickComposeText(dialogView, "Mark all read")
        assertTrue(idleUntil { unreadOnServer() == 0 })
        assertFalse(markAll.isEnabled)
    }
}
