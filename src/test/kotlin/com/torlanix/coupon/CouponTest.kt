/*
 * Drives the coupon screens in Robolectric against the shared test server's JSON store, and checks
 * both what each screen shows and what the store holds afterwards. setUp logs member 1001 in, then
 * deletes their collected coupons and every transaction whose Code starts with "E", which puts the
 * balance back to 140 points. The helpers walk the path a user takes (main screen, then loyalty
 * page, then point-exchange list, then a row or its button) and find views by their text. Tests
 * that change shop or member data put it back in finally blocks, because later tests read the same
 * store.
 */
package com.torlanix.coupon

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointActivity
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.main.CouponMainActivityV2
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListActivity
import com.torlanix.module.coupon.ui.product.CouponProductActivity
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.nineyirouter.routeargs.argsgen.CouponProductActivityArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toCouponOfflineUse
import com.torlanix.screenTexts
import com.torlanix.server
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

@RunWith(RobolectricTestRunner::class)
class CouponTest {
    /**
     * A getter rather than a stored value, so every read looks up the store again and sees the
     * loyaltyPoint object that a test has removed or re-added.
     */
    private val member get() = server.store.getAsJsonObject("members").getAsJsonObject("1001")
    /**
     * The balance is not stored anywhere: it is the sum of every transaction's Points. The
     * exchange in the first test takes it from 140 to 40, and setUp's removal of "E" codes brings
     * it back.
     */
    private val points get() = member.getAsJsonObject("loyaltyPoint").getAsJsonArray("transactions").sumOf { it.asJsonObject.get("Points").asInt }

    @Before
    fun setUp() {
        // Only the getter of server is called here, and its value is thrown away. It runs before
        // logIn.
        server
        logIn()
        // One server serves the whole class: undo what earlier tests collected and exchanged.
        member.remove("coupons")
        // The JsonArray's own iterator is used because removing through it while walking is
        // allowed. Removing from the array inside a for loop would skip elements or throw.
        val transactions = member.getAsJsonObject("loyaltyPoint").getAsJsonArray("transactions").iterator()
        while (transactions.hasNext()) if (transactions.next().asJsonObject.get("Code").asString.startsWith("E")) transactions.remove()
    }

    private val shopId get() = NyConfigV2.getShopId()

    /** Entry: the loyalty page's coupon button opens the point-exchange list. */
    private fun openPointExchange(): CouponPointExchangeListActivity {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/loyaltypoint")
        val loyalty = Robolectric.buildActivity(MemberLoyaltyPointActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val button = loyalty.findViewById<Button>(R.id.member_loyalty_point_coupon_btn)
        // idleUntil keeps polling until the button is shown. A click on a hidden button would
        // start nothing, and nextStartedActivity would then be null.
        assertTrue(idleUntil { button.isShown })
        button.performClick()
        val intent = shadowOf(loyalty).nextStartedActivity
        assertEquals(CouponPointExchangeListActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(CouponPointExchangeListActivity::class.java, intent).setup().get()
    }

    /**
     * Looks only at the RecyclerView's attached children, so a row that is not laid out cannot be
     * matched. In that case first throws NoSuchElementException instead of returning null.
     */
    private fun row(page: CouponPointExchangeListActivity, name: String): android.view.View {
        val list = page.findViewById<RecyclerView>(com.torlanix.module.coupon.R.id.coupon_point_exchange_recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { screenTextsOf(it).contains(name) }
    }

    /**
     * Clicks the row's coupon_ticket_action button, which is a different target from the row
     * itself that openRow clicks.
     */
    private fun tapExchange(page: CouponPointExchangeListActivity, name: String) =
        row(page, name).findViewById<Button>(com.torlanix.module.coupon.R.id.coupon_ticket_action).performClick()

    /** Taps the coupon's row: it opens the coupon's page, whose entry is returned with the page's Intent. */
    private fun openRow(page: CouponPointExchangeListActivity, name: String): Pair<android.content.Intent, String?> {
        row(page, name).performClick()
        // nextStartedActivity takes the Intent off the shadow's queue. Calling openRow twice in a
        // row therefore reads two separate starts.
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(CouponProductActivity::class.java.name, intent.component?.className)
        return intent to CouponProductActivityArgs.fromBundle(intent.extras!!).from
    }

    /**
     * Walks the view tree depth first, in child order. Every TextView, Buttons included, adds its
     * text, ViewGroups recurse into their children, and any other view adds nothing.
     */
    private fun screenTextsOf(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { screenTextsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Throws if no dialog has been shown, or if the latest one is not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The member's 140 points cover the 100-point coupon, not the 500-point one; a coupon's row opens its page (a
     * gift coupon's as a point-exchange gift); exchanging deducts 100. A balance the server refuses (no loyalty data) fails
     * the load, with Reload; a coupon with no cost is not available, as its page says.
     */
    @Test
    fun pointExchangeListsCouponsAndExchangeDeductsPoints() {
        val page = openPointExchange()
        // The 140 balance covers coupon 501's 100 points but not gift 502's 500 points, so 502's
        // row shows "Not enough points".
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("140", "NT\$50 off any order", "100 points", "Free tote bag", "Not enough points")) })
        // Opening the gift coupon's row and the point coupon's row passes different "from" values
        // to the coupon page.
        assertEquals("arg_from_point_exchange_gift_coupon", openRow(page, "Free tote bag").second)
        assertEquals("arg_from_point_exchange", openRow(page, "NT\$50 off any order").second)
        tapExchange(page, "NT\$50 off any order")
        assertTrue(idleUntil { screenTexts(page).any { it.contains("You have 140 points. Use 100 points") } })
        // The positive button confirms the exchange offered in the "You have 140 points" dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { screenTexts(page).any { it.contains("NT\$50 off any order is now in your coupons") } })
        // 140 minus the 100-point cost leaves 40.
        assertEquals(40, points)
        assertEquals("point", member.getAsJsonArray("coupons")[0].asJsonObject.get("type").asString)
        val gift = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("coupons").map { it.asJsonObject }.first { it["id"].asString == "502" }
        // Without a pointCost, 502 has no cost, and the list shows it as "Not available" once it
        // reloads.
        val cost = gift.remove("pointCost")
        // With no loyalty data, the server refuses the balance request, so the reload triggered by
        // Continue fails.
        val loyalty = member.remove("loyaltyPoint")
        try {
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // Continue: reloads the balance and the list
            assertTrue(idleUntil { "Could not load your points." in screenTexts(page) })
            // The loyalty data goes back before Reload is clicked, so the second load succeeds and
            // shows the 40 that is left.
            member.add("loyaltyPoint", loyalty)
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Reload
            assertTrue(idleUntil { "40" in screenTexts(page) && "Not available" in screenTexts(page) })
        } finally {
            gift.add("pointCost", cost)
            // JsonObject.add replaces whatever is stored under the same key, so re-adding after
            // the restore at 321 does no harm.
            member.add("loyaltyPoint", loyalty)
        }
    }

    /** Rule: the server refuses an exchange the balance does not cover, and no points go. */
    @Test
    fun exchangeRefusedWhenPointsNotEnough() {
        // blockingGet throws the error raised by the exchange call, and runCatching keeps it as a
        // value.
        val refused = runCatching { CouponManager.exchangeByPoint(shopId, 502).blockingGet() }.exceptionOrNull()
        // The cause is checked before the exception itself, so the server's message is found
        // whether the error arrives wrapped or not.
        assertEquals("Not enough points", (refused?.cause ?: refused)?.message)
        // The refused exchange adds no transaction, so the sum stays at 140.
        assertEquals(140, points)
    }

    /**
     * Routes to offline use for store coupon 601, verified by POS scan, with the given
     * member-coupon id and redeemed flag. It then builds the activity that the router started from
     * the main screen.
     */
    private fun openOfflineUse(memberCouponId: Long, redeemed: Boolean): CouponOfflineUseActivity {
        val main = launchMain()
        NyRouteDestinations.toCouponOfflineUse(
            CouponOfflineUseActivityArgs(
                CouponOfflineUseActivityInfo(601, memberCouponId, CouponType.Store, null, CouponVerificationType.POSScan, redeemed),
                CouponOfflineUseDisplayData("10% off in store", storeName = "Taipei Main Store"),
            ),
        ).navigate(main)
        return Robolectric.buildActivity(CouponOfflineUseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Using a collected store coupon redeems it and shows its code at full brightness; a second redeem is refused. */
    @Test
    fun offlineUseShowsCodeAndRedeemsOnce() {
        // Collects 601 straight through CouponManager and waits for the result, so the test has a
        // real member-coupon id to pass on.
        val mine = CouponManager.collect(shopId, 601).blockingGet()
        val page = openOfflineUse(mine.memberCouponId, redeemed = false)
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("10% off in store", "STORE601", "Show this code at the counter")) })
        // A window screenBrightness of 1f means full brightness.
        assertEquals(1f, page.window.attributes.screenBrightness)
        // Only opening the page has happened since the collect, so the page redeemed the coupon on
        // the server by itself.
        assertTrue(member.getAsJsonArray("coupons")[0].asJsonObject.get("isUsed").asBoolean)
        // This opens the page again, still marked as not redeemed, so it tries to redeem again and
        // the server refuses.
        val again = openOfflineUse(mine.memberCouponId, redeemed = false)
        assertTrue(idleUntil { screenTexts(again).contains("Coupon already used") })
    }

    /** A coupon launched as redeemed is shown as redeemed, with its code, and is not redeemed again. */
    @Test
    fun redeemedCouponShownAsRedeemed() {
        val mine = CouponManager.collect(shopId, 601).blockingGet()
        // The coupon is redeemed before the page opens, so the page launched as redeemed has a
        // real redemption to show.
        CouponManager.redeem(shopId, mine.memberCouponId).blockingGet()
        val page = openOfflineUse(mine.memberCouponId, redeemed = true)
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Redeemed", "STORE601")) && screenTexts(page).any { it.startsWith("Redeemed on ") } })
    }

    /** The coupon-list URL opens the coupon centre listing the store coupons still collectible (603's collect period is over). */
    @Test
    fun storeCouponListShowsCollectibleStoreCoupons() {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/$shopId/couponlist")
        val centre = Robolectric.buildActivity(CouponMainActivityV2::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(idleUntil { screenTexts(centre).containsAll(listOf("10% off in store", "Free coffee with any meal", "Xinyi Store")) })
        // A store coupon whose collect period is over is not listed.
        assertTrue("Spring sale 20% off" !in screenTexts(centre))
        // The e-coupon list and my e-coupons links open the coupon centre at their tabs.
        for ((path, tab) in listOf("ecouponlist" to CouponMainTabEnum.CouponList, "myecoupon" to CouponMainTabEnum.CollectedCouponList)) {
            // These links carry no /v2/official segment. Only the started Intent is checked here,
            // and no activity is built from it.
            ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/ref/$shopId/$path")
            val next = shadowOf(main).nextStartedActivity
            // path is passed as the assertion message, so a failure names the link that went
            // wrong.
            assertEquals(path, CouponMainActivityV2::class.java.name, next.component?.className)
            assertEquals(path, tab, CouponMainActivityV2Arg.fromBundle(next.extras!!).tab)
        }
    }
}
