package com.torlanix.loyalty

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointActivity
import com.torlanix.memberzone.v2.loyaltypoint.PullToRefreshView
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

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone tall enough for the list under the coupon button
class LoyaltyPointTest {

    private val zone = java.util.TimeZone.getDefault()

    @Before
    fun setUp() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Taipei")) // the shop's dates are UTC+8
        server
        logIn()
    }

    @org.junit.After
    fun restoreZone() = java.util.TimeZone.setDefault(zone)

    /** The loyalty-point URL, as the app opens it, started as the screen it routes to. */
    private fun openLoyaltyPage(): MemberLoyaltyPointActivity {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/loyaltypoint")
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MemberLoyaltyPointActivity::class.java, intent).setup().get()
    }

    private fun transactionList(page: MemberLoyaltyPointActivity): RecyclerView? =
        (page.findViewById<ViewPager>(R.id.member_loyalty_point_viewpager)?.getChildAt(0) as? PullToRefreshView)?.recyclerView

    /**
     * The member's card, balance (sum of the 23 transactions: 20 x +10, 3 x -20), the points
     * that expire first, and the transactions newest first; scrolling down loads the last 3 and the footer.
     */
    @Test
    fun loyaltyPageShowsBalanceAndPagesTransactions() {
        val page = openLoyaltyPage()
        assertTrue(idleUntil { transactionList(page)?.adapter?.itemCount == 20 })
        val texts = screenTexts(page)
        assertTrue(texts.toString(), texts.containsAll(listOf("Gold card C1001", "140", "40", "Expires 2027/03/31")))
        assertTrue(texts.toString(), "Coupon exchange" in texts && "-20" in texts)
        val list = transactionList(page)!!
        list.scrollToPosition(19)
        assertTrue(idleUntil { list.adapter?.itemCount == 24 })
    }

    /** A logged-out visitor gets the server's refusal: the page shows its empty state, not data. */
    @Test
    fun loggedOutMemberSeesEmptyState() {
        server.store.getAsJsonObject("sessions").remove("session-1001")
        val page = openLoyaltyPage()
        assertTrue(idleUntil { screenTexts(page).contains("No loyalty point data") })
    }
}
