/*
 * Robolectric tests of the router and of a notification's way into the app. URLs and app-scheme
 * links go through navigateToUrl or NyRouter, and the test reads the intent the shadow records to
 * check which page and extras they lead to. The reminder test runs the worker itself, takes the
 * notification it posts, fires its tap, resolves the tap through the package manager's intent
 * filters and builds each page in turn from the intent the previous one started. The application
 * context held in a field serves every lookup.
 */
package com.torlanix.router

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.WelcomePageActivity
import com.torlanix.idleUntil
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.base.work.HibernationRemindWorker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Only evaluates server, so it is set up before each test; no routes are added here.
        server
    }

    /** A shop sale-page URL and its app-scheme link open the product page with the id; the store-list URL opens the store list. */
    @Test
    fun shopLinksOpenProductPageAndStoreList() {
        val main = launchMain()
        // The web URL and the app-scheme link must lead to the same page and id.
        val links = listOf(
            "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/salepage/123",
            "${NyConfigV2.getAppScheme()}://salepage/123",
        )
        for (link in links) {
            ActivityNavUtils.navigateToUrl(main, link)
            val started = shadowOf(main).nextStartedActivity
            // The link is the assertion message, so a failure names the form that broke.
            assertEquals(link, "com.torlanix.product.ProductPageActivity", started.component!!.className)
            // With 0 as the default, a missing extra fails the check instead of passing.
            assertEquals(link, 123, started.getIntExtra(NyRouter.SALE_PAGE_ID, 0))
        }
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/locationlist")
        val started = shadowOf(main).nextStartedActivity
        assertEquals(O2OContentActivity::class.java.name, started.component!!.className)
        val list = Robolectric.buildActivity(O2OContentActivity::class.java, started).setup().get()
        // Name and address are expected in one text, split by a newline.
        assertTrue(idleUntil { "Taipei Main Store\n7 Xinyi Road, Taipei" in screenTexts(list) })
    }

    /** Rules: another shop's page is no route; an unregistered key builds an unknown route. */
    @Test
    fun otherShopsAndUnknownKeysDoNotRoute() {
        // The path names shop 999, so resolve returns null and there is nothing to navigate.
        assertNull(NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/ref/999/salepage/1"))
        // An unregistered key still builds a route object, flagged as unknown rather than null.
        assertEquals(true, NyRouter.build("NoSuchRoute").isUnknownType)
    }

    /** The reminder posts notification 281 on torlanix-notification; its tap opens the welcome page, then the main screen's home. */
    @Test
    fun hibernationReminderTapOpensMainScreen() {
        // doWork is run directly under runBlocking, without WorkManager scheduling it.
        val result = runBlocking { TestListenableWorkerBuilder<HibernationRemindWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = nm.getNotification(281)
        assertEquals("torlanix-notification", notification.channelId)
        // Sending the content intent starts its activity, which the application's shadow records.
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
        assertEquals("com.torlanix.WelcomePageActivity", target)
        // The app-link filter takes that bare domain and the CPDL /applink paths, no other page of the domain.
        assertEquals(target, app.packageManager.resolveActivity(Intent(tap).setData(tap.data!!.buildUpon().path("/applink/x").build()), 0)?.activityInfo?.name)
        assertNull(app.packageManager.resolveActivity(Intent(tap).setData(tap.data!!.buildUpon().path("/pay").build()), 0))
        // The tap is matched by intent filter, so the welcome page is built with the resolved
        // class set on a copy.
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java, Intent(tap).setClassName(app, target)).setup().get()
        var next: Intent? = null
        // The welcome page starts the next screen asynchronously; the poll stores that intent as
        // soon as one is recorded.
        assertTrue(idleUntil { shadowOf(welcome).nextStartedActivity?.also { next = it } != null })
        assertEquals("com.torlanix.MainActivity", next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The home screen counts as shown once ShopMainFragmentV2 is the fragment in
        // content_frame.
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentById(R.id.content_frame) is ShopMainFragmentV2 })
        // The reminder's bare app-link URL is not opened as a web page.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
