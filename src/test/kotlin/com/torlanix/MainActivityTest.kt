package com.torlanix

import androidx.fragment.app.FragmentActivity
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.trace.pager.TraceListTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun startServer() {
        server
    }

    private fun FragmentActivity.content() = supportFragmentManager.findFragmentById(R.id.content_frame)

    /** J4 + J8: without a design cloud the classic home fills the content frame under the server's bottom bar. */
    @Test
    fun mainShellShowsClassicHomeAndBottomBar() {
        val main = launchMain()
        assertTrue(idleUntil { main.content() is ShopMainFragmentV2 })
        val texts = screenTexts(main)
        assertTrue(texts.containsAll(listOf("Home", "Favourites", "Member zone", "Cart", "Wallet")))
        // J18: the family brand header asks a guest to join.
        assertTrue(texts.toString(), "Join as a member" in texts)
        // J8: a tab switches the content.
        main.findViewById<android.view.View>(R.id.bottom_navigation_view_item_container)!!
            .let { it as android.view.ViewGroup }.getChildAt(1).performClick()
        assertTrue(idleUntil { main.content() is TraceListTabFragment })
    }

    /** J5: the server's announcement pops up, one popup at a time. */
    @Test
    fun startUpPopupChainShowsTheAnnouncement() {
        val main = launchMain()
        assertTrue(idleUntil { screenTexts(main).contains("Free delivery on orders over 1000 this week.") })
    }

    /** J6: with the design cloud on and no force-webview rule, the home opens natively at the shop's home path. */
    @Test
    fun designCloudHomeOpensNatively() = withDesignCloud {
        val main = launchMain()
        assertTrue(idleUntil { screenTexts(main).contains("Welcome to our store") })
        assertEquals(null, main.content())
    }

    /** J9: a logged-in member's tier event from the server shows its own texts. */
    @Test
    fun memberTierEventDialogShowsTheEvent() {
        logIn()
        server.store.add("memberTierEvents", com.google.gson.JsonParser.parseString(
            """{"1001": {"event": {"popupType": "MemberTierUpgrade", "useDefault": false,
               "content": {"title": "Welcome to Gold", "content": "You reached Gold.", "buttonText": "See benefits", "buttonUrl": ""}},
               "backgroundImageUrl": "", "iconImageUrl": ""}}"""))
        val main = launchMain()
        // A logged-in member first gets the first-download present; closing it lets the chain go on.
        assertTrue(idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        assertFalse(screenTexts(main).contains("Welcome to Gold"))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()
        assertTrue(idleUntil { screenTexts(main).contains("Welcome to Gold") })
    }

}
