/*
 * Robolectric tests of the promotions list opened from its shop URL and of the promotion info page
 * opened with a promotion id. Before each test the stub server gets its promotion routes. After
 * each test the member session and the AUTH cookie are cleared, so a login in one test does not
 * carry into the next. The info tests wait with idleUntil until the loaded rules appear, then read
 * the rest of the same screen.
 */
package com.torlanix.promotion

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.promotionRoutes
import com.torlanix.utils.ActivityNavUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    @Before
    fun startServer() {
        server.promotionRoutes()
    }

    /**
     * The session is removed on the server and the AUTH cookie is blanked on the client; with only
     * one of them cleared, the next test would not start as a guest.
     */
    @After
    fun logOut() {
        server.store.getAsJsonObject("sessions").remove("session-1001")
        com.torlanix.core.shared.preferences.TorlaNixCookieStore.save("AUTH", "")
    }

    /** The promotion-list URL opens the titled promotions list: the two fixed tabs, the server's extra tabs and the newest promotions. */
    @Test
    fun promotionListUrlShowsServerTabsAndList() {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/promotionlist")
        // navigateToUrl only records the started intent on the shadow, so the page is built here
        // from that intent.
        val page = Robolectric.buildActivity(O2OContentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Both fixed tabs, the server's extra tabs and at least one promotion title, matched by
        // prefix, must all show before the wait ends.
        assertTrue(idleUntil {
            screenTexts(page).containsAll(listOf("Promotions", "Newest", "Ending soon", "Member tier", "Region")) &&
                screenTexts(page).any { it.startsWith("Spend \$1000, save \$100") }
        })
    }

    /**
     * The info page is built directly with the promotion id in its extras, not through the router.
     */
    private fun openInfo(promotionId: Int) = Robolectric.buildActivity(
        PromotionDetailInfoActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), PromotionDetailInfoActivity::class.java)
            .putExtras(PromotionDetailInfoArgumentProvider.BundleBuilder().setPromotionId(promotionId).build()),
    ).setup().get()

    /** A discount promotion's rules come from its threshold, in the shop's currency. */
    @Test
    fun discountInfoShowsComputedRules() {
        val info = openInfo(301)
        // Only this check polls; the two after it read texts from the same load and do not wait.
        assertTrue(idleUntil { screenTexts(info).any { it.contains("Spend NT\$1,000, save NT\$100") } })
        assertTrue(screenTexts(info).contains("How it is calculated: the saving is taken off the total of the qualifying items"))
        assertTrue(screenTexts(info).contains("Promotion details"))
    }

    /** The member's card decides the user scope of a member-tier reward-point promotion. */
    @Test
    fun rewardPointInfoFollowsUserScope() {
        val guest = openInfo(302)
        assertTrue(idleUntil { screenTexts(guest).any { it.contains("Only Gold members take part") } })
        logIn()
        // A new activity is built after logIn so the user scope is read again for the member.
        val member = openInfo(302)
        assertTrue(idleUntil { screenTexts(member).any { it.contains("Your Gold card takes part") && it.contains("Spend NT\$5,000, earn 1000 points") } })
    }
}
