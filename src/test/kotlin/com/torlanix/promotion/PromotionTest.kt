package com.torlanix.promotion

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.promotionRoutes
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    @Before
    fun startServer() {
        server.promotionRoutes()
    }

    @After
    fun logOut() {
        server.store.getAsJsonObject("sessions").remove("session-1001")
        com.torlanix.core.shared.preferences.TorlaNixCookieStore.save("AUTH", "")
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** J43: the home's Promotions tab shows the two fixed tabs, the server's extra tabs and the newest promotions. */
    @Test
    fun promotionTabShowsServerTabsAndList() {
        val main = launchMain()
        // The tab strip shows once the shop has two or more tabs; with one, the pager already shows it.
        idleUntil(5_000) { main.window.decorView.find("Promotions") != null }
        main.window.decorView.find("Promotions")?.performClick()
        assertTrue(idleUntil {
            screenTexts(main).containsAll(listOf("Newest", "Ending soon", "Member tier", "Region")) &&
                screenTexts(main).any { it.startsWith("Spend \$1000, save \$100") }
        })
    }

    private fun openInfo(promotionId: Int) = Robolectric.buildActivity(
        PromotionDetailInfoActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), PromotionDetailInfoActivity::class.java)
            .putExtras(PromotionDetailInfoArgumentProvider.BundleBuilder().setPromotionId(promotionId).build()),
    ).setup().get()

    /** J46: a discount promotion's rules come from its threshold, in the shop's currency. */
    @Test
    fun discountInfoShowsComputedRules() {
        val info = openInfo(301)
        assertTrue(idleUntil { screenTexts(info).any { it.contains("Spend NT\$1,000, save NT\$100") } })
        assertTrue(screenTexts(info).contains("Promotion details"))
    }

    /** J46: the member's card decides the user scope of a member-tier reward-point promotion. */
    @Test
    fun rewardPointInfoFollowsUserScope() {
        val guest = openInfo(302)
        assertTrue(idleUntil { screenTexts(guest).any { it.contains("Only Gold members take part") } })
        logIn()
        val member = openInfo(302)
        assertTrue(idleUntil { screenTexts(member).any { it.contains("Your Gold card takes part") && it.contains("Spend NT\$5,000, earn 1000 points") } })
    }
}
