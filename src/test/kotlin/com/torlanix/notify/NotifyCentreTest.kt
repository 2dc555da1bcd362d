/*
 * Runs the notification centre against the stub server's notify routes: each test starts with
 * those routes registered and ends logged out, so the next test begins as a guest. openCentre
 * takes the Intent that the router's navigation from the main screen records and builds the centre
 * from it. open finds the row on whichever tab lists a message, taps it and returns the screen
 * that tap started. unreadOnServer asks the stub server directly for the device's unread count,
 * bypassing the UI, so assertions check what the server recorded.
 */
package com.torlanix.notify

import android.content.Intent
import android.view.View
import com.google.gson.JsonParser
import com.torlanix.R
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.clickComposeText
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.notifyRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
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

    /**
     * Clearing the cookie store drops the AUTH value, so unreadOnServer's default session is null
     * afterwards.
     */
    @After
    fun logOut() = TorlaNixCookieStore.clear()

    /** The device's unread count for the session [auth] (none: a guest). */
    private fun unreadOnServer(auth: String? = TorlaNixCookieStore.getAuth()): Int = JsonParser.parseString(
        java.net.URL("${NyConfigV2.getApiServer()}/webapi/Notify/Messages?shopId=1&guid=${IdManager.getDeviceId()}").openConnection()
            .apply { auth?.let { setRequestProperty("Cookie", "AUTH=$it") } }.getInputStream().reader().readText()
    ).asJsonObject.getAsJsonObject("Data").get("UnreadCount").asInt

    private fun openCentre(tab: String): NotifyTabActivity {
        val main = launchMain()
        NyRouteDestinations.toNotifyTab(tab).navigate(main)
        // Under Robolectric, navigate only records the Intent on the main activity's shadow;
        // nothing starts until it is built here with setup(), which runs create, start and resume.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(NotifyTabActivity::class.java, intent).setup().get()
    }

    /** Taps the message [title] on whichever tab lists it; returns the screen it opened. */
    private fun NotifyTabActivity.open(title: String): Intent {
        // Each tab's page lives in the child fragment manager of a host fragment, so both levels
        // are flattened to reach the NotifyFragment instances.
        val page = supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<NotifyFragment>()
            .first { f -> f.notifications!!.any { it.message.Title == title } }
        // The row's adapter index is the message's index in the page's list, and its view holder
        // must already be laid out for the click.
        page.mRecyclerview.findViewHolderForAdapterPosition(page.notifications!!.indexOfFirst { it.message.Title == title })!!.itemView.performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The centre, opened on the Announcement tab under its theme-coloured bar, lists the server's messages (the
     * member's own among them); a message opens by its type and is read; "mark all read" leaves nothing unread on any tab.
     */
    @Test
    fun messagesOpenByTypeAndAllAreMarkedRead() {
        logIn()
        val centre = openCentre("Announcement")
        // idleUntil keeps idling until the tabs and the server's message text are on screen.
        assertTrue(idleUntil { screenTexts(centre).containsAll(listOf("Shop news", "My messages", "Announcement", "Our stores close at 6 pm on 31 December.")) })
        // The bar is theme-coloured under its title and "Mark all read" (white on the default blue).
        val bar = centre.findViewById<View>(R.id.notify_tab_toolbar).background as android.graphics.drawable.ColorDrawable
        assertEquals(CmsColor.getInstance().getThemeColor(), bar.color)
        assertEquals(CmsColor.getInstance().getActionBarTextColor(), centre.findViewById<android.widget.TextView>(R.id.mark_all_read_view).currentTextColor)

        assertEquals("com.torlanix.MainActivity", centre.open("New arrivals").component?.className)
        val product = centre.open("Wool Scarf is back")
        assertEquals("com.torlanix.product.ProductPageActivity", product.component?.className)
        assertEquals(2003, product.getIntExtra(NyRouter.SALE_PAGE_ID, 0))
        assertEquals("com.torlanix.web.WebViewContentActivity", centre.open("Winter sale starts").component?.className)
        // After the three opened messages, one unread message remains on the server, which keeps
        // "Mark all read" enabled below.
        assertTrue(idleUntil { unreadOnServer() == 1 })

        val markAll = centre.findViewById<View>(R.id.mark_all_read_view)
        assertTrue(markAll.isEnabled)
        markAll.performClick()
        // The confirmation is a dialog whose button is Compose content, so it is clicked by its
        // text inside the dialog's decor view.
        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        clickComposeText(dialogView, "Mark all read")
        assertTrue(idleUntil { unreadOnServer() == 0 })
        // With nothing left unread, the action turns disabled.
        assertFalse(markAll.isEnabled)
    }
}
