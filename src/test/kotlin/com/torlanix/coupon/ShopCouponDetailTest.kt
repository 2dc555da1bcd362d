/*
 * Runs Robolectric tests on the store-coupon detail screen against the shared test server. setUp
 * registers the coupon routes, sets up the router, logs member 1001 in and deletes their collected
 * coupons. One test reaches coupon 602's detail from the coupon centre, takes it and confirms
 * using it. The other opens 602 by its URL after setting its count limit to 0, and then sets the
 * limit back.
 */
package com.torlanix.coupon

import android.app.Application
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.main.CouponMainActivityV2
import com.torlanix.module.coupon.ui.o2ocoupon.ShopCouponDetailActivity
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.couponRoutes
import com.torlanix.utils.ActivityNavUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopCouponDetailTest {
    private val member get() = server.store.getAsJsonObject("members").getAsJsonObject("1001")
    /**
     * Returns the live JSON object of coupon 602 in shop 1's coupon list, so addProperty on it
     * changes what the server sends.
     */
    private val coffee get() = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("coupons")
        .map { it.asJsonObject }.first { it.get("id").asString == "602" }

    @Before
    fun setUp() {
        server.couponRoutes()
        // The router is set up with the application context before any URL navigation runs.
        NyRouter.init(ApplicationProvider.getApplicationContext<Application>())
        logIn()
        member.remove("coupons")
    }

    /** A store coupon in the coupon centre opens its detail. */
    private fun openCoffeeDetail(): ShopCouponDetailActivity {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/couponlist")
        val centre = Robolectric.buildActivity(CouponMainActivityV2::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(idleUntil { "Free coffee with any meal" in screenTexts(centre) })
        // Only attached rows are searched. The ?. skips rows that have no store_coupon_title view,
        // so rows of another kind do not throw.
        val list = centre.findViewById<RecyclerView>(R.id.coupon_list_recyclerview)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.store_coupon_title)?.text == "Free coffee with any meal" }.performClick()
        return Robolectric.buildActivity(ShopCouponDetailActivity::class.java, shadowOf(centre).nextStartedActivity).setup().get()
    }

    private fun actionButton(page: ShopCouponDetailActivity) = page.findViewById<Button>(R.id.shop_coupon_detail_action)

    /** The detail shows the coupon's terms; taking it turns the action into use, which (confirmed) opens offline use. */
    @Test
    fun takeThenUseStoreCoupon() {
        val page = openCoffeeDetail()
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Free coffee with any meal", "One free coffee per visit.", "Xinyi Store", "Not with other offers.", "Take coupon")) })
        actionButton(page).performClick()
        // After taking the coupon, the same button turns into "Use coupon".
        assertTrue(idleUntil { actionButton(page).text == "Use coupon" })
        assertEquals("Coupon received", ShadowToast.getTextOfLatestToast())
        // The store now holds exactly the taken coupon as the member's first coupon.
        assertEquals("602", member.getAsJsonArray("coupons")[0].asJsonObject.get("id").asString)
        actionButton(page).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var next: android.content.Intent? = null
        // The start of the next activity may only happen after the looper has run, so the poll
        // keeps the first Intent it finds. nextStartedActivity removes the Intent from the queue,
        // which is why it is saved in next.
        assertTrue(idleUntil { shadowOf(page).nextStartedActivity?.also { next = it } != null })
        assertEquals(CouponOfflineUseActivity::class.java.name, next?.component?.className)
    }

    /** Rule: a coupon whose count limit is reached cannot be taken (opened by its URL /coupon/<id>); the member is told so. */
    @Test
    fun takenOverCouponIsRefused() {
        // A countLimit of 0 means there is nothing left to take.
        coffee.addProperty("countLimit", 0)
        try {
            val main = launchMain()
            ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/coupon/602")
            val page = Robolectric.buildActivity(ShopCouponDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertTrue(idleUntil { actionButton(page).text == "Take coupon" })
            actionButton(page).performClick()
            assertTrue(idleUntil { "All of these coupons have been taken" in screenTexts(page) })
            // The refused take leaves the member with no coupons, whether the array is missing or
            // empty.
            assertTrue(member.getAsJsonArray("coupons") == null || member.getAsJsonArray("coupons").size() == 0)
        } finally {
            // The limit is set back to a fixed 200. The value from before the change is not read.
            coffee.addProperty("countLimit", 200)
        }
    }
}
