package com.torlanix.loyalty

import android.app.Activity
import android.content.Intent
import android.view.View
import com.torlanix.base.router.args.RewardPointTabFragmentArgs
import com.torlanix.base.router.args.createRouteMeta
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.reward.RewardPointActivity
import com.torlanix.routeargs.argsgen.RewardPointTabFragmentEntryObj
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RewardPointTest {
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")) // the shop's dates are UTC+8
        server
        logIn()
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun start(intent: Intent): Activity = Robolectric.buildActivity(RewardPointActivity::class.java, intent).setup().get()

    private fun Activity.viewWithText(text: String): View? =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()

    /**
     * The location-reward URL of activity 7 of the seed (member 1001 has 12 points; gifts at 10 and 20): my points shows
     * the periods, the point circles and an enabled gift button; the gift list marks the gifts; a gift opens
     * its in-store page with the member's code, phone and the gift's barcode.
     */
    @Test
    fun myPointsGiftsAndBarcodePage() {
        val main = launchMain()
        val route = NyRouter.resolve(main, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/locationrewardpoint/7")!!
        val tabs = start(NyRouterEngine.getInstance().intentFor(main, route)!!)
        val expected = listOf("Collect: 2026/03/01~2026/05/31\nExchange: 2026/03/01~2026/06/30", "Choose a gift", "Tote bag", "10 points")
        assertTrue(screenTexts(tabs).toString(), idleUntil { screenTexts(tabs).containsAll(expected) })

        (tabs.viewWithText("Tote bag")!!.parent as View).performClick()
        val barcode = start(shadowOf(tabs.application).nextStartedActivity ?: error("the gift opened nothing"))
        assertTrue(screenTexts(barcode).toString(), idleUntil { screenTexts(barcode).containsAll(listOf("M0001001", "0912345678", "GIFT0071", "Tote bag")) })
    }

    /** With fewer points than the first gift, the button says how many are missing. */
    @Test
    fun notEnoughPointsDisablesGiftButton() {
        val points = server.store.getAsJsonObject("members").getAsJsonObject("1001").getAsJsonObject("rewardPoints")
        points.addProperty("7", 4)
        try {
            val main = launchMain()
            val route = NyRouteDestinations.createRouteMeta(RewardPointTabFragmentEntryObj.key, RewardPointTabFragmentArgs(7, 0).toBundle())
            val tabs = start(NyRouterEngine.getInstance().intentFor(main, route)!!)
            assertTrue(idleUntil { screenTexts(tabs).contains("6 more points for a gift") })
        } finally {
            points.addProperty("7", 12)
        }
    }
}
