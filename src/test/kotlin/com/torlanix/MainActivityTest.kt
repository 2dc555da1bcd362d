package com.torlanix

import androidx.fragment.app.FragmentActivity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.trace.pager.TraceListTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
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

    @After
    fun close() = closeMain()

    private fun FragmentActivity.content() = supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Without a design cloud the classic home fills the content frame under the server's bottom bar. */
    @Test
    fun mainShellShowsClassicHomeAndBottomBar() {
        val main = launchMain()
        assertTrue(idleUntil { main.content() is ShopMainFragmentV2 })
        // The family brand header asks a guest to join (once the shop's answers are in); its barcode button says what it is.
        // Its texts are white on the header's blue, as the barcode word.
        assertTrue(screenTexts(main).toString(), idleUntil { screenTexts(main).containsAll(listOf("Join as a member", "My points", "Pre-order")) })
        assertTrue("Barcode" in screenTexts(main))
        assertEquals(List(3) { android.graphics.Color.WHITE }, listOf(R.id.brand_o2o_layout_point_text, R.id.brand_o2o_layout_group1_text,
            R.id.brand_o2o_layout_group2_image).map { main.findViewById<android.widget.TextView>(it).currentTextColor })
        assertTrue(screenTexts(main).containsAll(listOf("Home", "Favourites", "Member zone", "Cart", "Wallet")))
        // A tab switches the content; the Cart tab opens the app's cart.
        val tabs = main.findViewById<android.view.ViewGroup>(R.id.bottom_navigation_view_item_container)!!
        tabs.getChildAt(1).performClick()
        assertTrue(idleUntil { main.content() is TraceListTabFragment })
        tabs.getChildAt(3).performClick()
        assertTrue(idleUntil {
            org.robolectric.Shadows.shadowOf(main).nextStartedActivity?.component?.className ==
                "com.torlanix.module.shoppingcart.ui.ShoppingCartActivity"
        })
    }

    /** Each home tab whose screen is in the app opens it: the list of the shop's category, the fan page as a web page. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp")
    fun homeTabsOpenTheirScreens() {
        val config = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("main")
        val tabs = config.get("shopHomeTabMap")
        config.add("shopHomeTabMap", com.google.gson.JsonParser.parseString(
            """{"Home": "Home", "SalePageList": "Categories", "HotSaleRanking": "Best Sellers", "FacebookPage": "Facebook"}"""))
        config.add("shopHomeTabSetting", com.google.gson.JsonParser.parseString(
            """{"salePageListCategoryId": 12, "facebookPageUrl": "https://www.facebook.com/torlanix"}"""))
        try {
            val main = launchMain()
            val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.shop_main_pager)
            assertTrue(idleUntil { pager.adapter?.count == 3 })
            assertEquals(listOf("Categories", "Best Sellers", "Facebook"), (0..2).map { pager.adapter!!.getPageTitle(it).toString() })
            // Category 12's unsold mug shows only in the category list, below its recommendation block: scrolled to, as a user would.
            fun lists(v: android.view.View): List<androidx.recyclerview.widget.RecyclerView> = listOfNotNull(v as? androidx.recyclerview.widget.RecyclerView) +
                ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
            assertTrue(idleUntil {
                lists(pager).forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
                "Ceramic Mug" in screenTexts(main)
            })
            // As a home tab the list leaves the floating toolbox to the home.
            val list = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<com.torlanix.category.SalePageListFragment>().single()
            assertEquals(android.view.View.GONE, list.requireView().findViewById<android.view.View>(R.id.floating_toolbox).visibility)
            pager.currentItem = 2
            fun webView(v: android.view.View): android.webkit.WebView? = v as? android.webkit.WebView
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
            assertTrue(idleUntil {
                webView(pager)?.let { org.robolectric.Shadows.shadowOf(it).lastLoadedUrl } == "https://www.facebook.com/torlanix"
            })
        } finally {
            config.add("shopHomeTabMap", tabs)
            config.remove("shopHomeTabSetting")
        }
    }

    /** The wallet item of the home's top bar opens the wallet's stored value. */
    @Test
    fun topBarWalletItemOpensWallet() {
        val main = launchMain()
        assertTrue(idleUntil { main.content() is ShopMainFragmentV2 })
        fun bar(v: android.view.View): com.torlanix.views.CustomUITopBarView? = v as? com.torlanix.views.CustomUITopBarView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bar(g.getChildAt(it)) } }
        assertTrue(idleUntil { bar(main.window.decorView) != null })
        ArrayList<android.view.View>().also { bar(main.window.decorView)!!.findViewsWithText(it, "Wallet", android.view.View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        assertEquals("com.garravio.sdk.wallet.WalletActivity", org.robolectric.Shadows.shadowOf(main).nextStartedActivity?.component?.className)
    }

    /** A member who logged in and holds a card of the shop's stores sees the points from the server in the brand header. */
    @Test
    fun brandHeaderShowsTheMembersPoints() {
        val intent = com.torlanix.nineyirouter.NyRouterEngine.getInstance().intentFor(
            androidx.test.core.app.ApplicationProvider.getApplicationContext(), NyRouteDestinations.toLoginMainActivity())
        val login = org.robolectric.Robolectric.buildActivity(com.torlanix.module.login.LoginMainActivity::class.java, intent).setup().get()
        login.findViewById<android.widget.EditText>(com.torlanix.module.login.R.id.login_main_phone).setText("0912345678")
        login.findViewById<android.view.View>(com.torlanix.module.login.R.id.login_main_next).performClick()
        assertTrue(idleUntil { login.findViewById<android.view.View>(com.torlanix.module.login.R.id.id_et_passwd) != null })
        login.findViewById<com.torlanix.base.views.custom.CustomInputTextLayout>(com.torlanix.module.login.R.id.id_et_passwd).text = "secret"
        login.findViewById<android.view.View>(com.torlanix.module.login.R.id.id_btn_input_passwd).performClick()
        assertTrue(idleUntil { login.isFinishing })
        val main = launchMain()
        assertTrue(idleUntil { "Points: 1280" in screenTexts(main) })
    }

    /** With the design cloud on and no force-webview rule, the home opens natively at the shop's home path. */
    @Test
    fun designCloudHomeOpensNatively() = withDesignCloud {
        val main = launchMain()
        assertTrue(idleUntil { screenTexts(main).contains("Welcome to our store") })
        assertEquals(null, main.content())
    }

    /**
     * One popup at a time. A logged-in member first gets the first-download present, then the server's
     * announcement, and the tier event from the server only once the announcement is closed.
     */
    @Test
    fun startUpPopupsShowOneAtATime() {
        logIn()
        server.store.add("memberTierEvents", com.google.gson.JsonParser.parseString(
            """{"1001": {"event": {"popupType": "MemberTierUpgrade", "useDefault": false,
               "content": {"title": "Welcome to Gold", "content": "You reached Gold.", "buttonText": "See benefits", "buttonUrl": ""}},
               "backgroundImageUrl": "", "iconImageUrl": ""}}"""))
        val main = launchMain()
        fun latest() = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(idleUntil { latest()?.isShowing == true })
        val present = latest()
        present.dismiss()
        assertTrue(idleUntil { latest() !== present && latest()?.isShowing == true })
        assertTrue(screenTexts(main).contains("Free delivery on orders over 1000 this week."))
        idleUntil(1_000) { false }
        assertFalse(screenTexts(main).contains("Welcome to Gold"))
        latest().dismiss()
        assertTrue(idleUntil { screenTexts(main).contains("Welcome to Gold") })
    }

}
