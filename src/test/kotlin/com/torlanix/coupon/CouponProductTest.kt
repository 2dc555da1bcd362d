package com.torlanix.coupon

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.product.CouponProductActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.CouponProductActivityArgs
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.couponRoutes
import com.torlanix.utils.ActivityNavUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CouponProductTest {
    private val member get() = server.store.getAsJsonObject("members").getAsJsonObject("1001")
    private val transactions get() = member.getAsJsonObject("loyaltyPoint").getAsJsonArray("transactions")

    @Before
    fun setUp() {
        server.couponRoutes()
        NyRouter.init(ApplicationProvider.getApplicationContext<Application>())
        member.remove("coupons")
        transactions.removeAll { it.asJsonObject.get("Code").asString.startsWith("E") }
        server.store.getAsJsonObject("sessions").remove("session-1001")
        TorlaNixCookieStore.save("AUTH", "")
    }

    /**
     * Opens the e-coupon's URL (/ecoupon/<id>) as a link in the app does. The page is shown once its coupon has come
     * (as after a slow first frame), so the list is first laid out after its first page was asked for.
     */
    private fun open(couponId: Long): CouponProductActivity {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/ecoupon/$couponId")
        val page = Robolectric.buildActivity(CouponProductActivity::class.java, shadowOf(main).nextStartedActivity).create().start().resume().also { controller = it }
        val end = System.currentTimeMillis() + 5_000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        return page.visible().get()
    }

    /** The card whose title is [title]. */
    private fun card(page: CouponProductActivity, title: String) =
        ArrayList<View>().also { page.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.first().parent as View

    private lateinit var controller: org.robolectric.android.controller.ActivityController<CouponProductActivity>

    private fun action(page: CouponProductActivity) = page.findViewById<TextView>(R.id.coupon_product_btn_use_coupon_action)

    /** 301's minimum spend and products as the list shows them, top to bottom. */
    private fun rows(page: CouponProductActivity) = screenTexts(page).filter { it.startsWith("Spend ") || it in listOf("Linen Shirt", "Canvas Tote", "Wool Scarf") }

    /**
     * The coupon's applicable products by category, each once, their cards with the coupon's tags, whose own Favourite
     * and Add to cart act; collecting it on the page shows its minimum spend first, then each product once, and hides the action.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun listsCouponProductsAndCollects() {
        logIn()
        // A product with no stock left shows as sold out.
        val scarf = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("salePages").map { it.asJsonObject }.first { it["salePageId"].asInt == 2003 }
        scarf.addProperty("stock", 0)
        val page = try {
            open(301).also { page -> assertTrue(idleUntil { screenTexts(page).containsAll(listOf("NT\$100 off clothing and bags", "All (3)", "Linen Shirt", "Canvas Tote", "Wool Scarf", "Super coupon")) }) }
        } finally {
            scarf.remove("stock")
        }
        assertEquals("Sold out", card(page, "Wool Scarf").findViewById<TextView>(R.id.product_card_cover).text.toString())
        assertFalse("Ceramic Mug" in screenTexts(page))
        // Load more asks for the next page only: the first page is not listed again.
        assertFalse(idleUntil(1_000) { screenTexts(page).count { it == "Linen Shirt" } > 1 })
        // The toolbar's "Share" word, shown once the list has ended, takes the title's colour (the toolbar's icon colour).
        val share = ArrayList<View>().also { page.window.decorView.findViewsWithText(it, "Share", View.FIND_VIEWS_WITH_TEXT) }.single() as TextView
        assertEquals(CmsColor.getInstance().getToolbarIconColor(), share.currentTextColor)
        // The page sets no listener on its cards: Favourite keeps the page (in a colour of its own), Add to cart puts its one SKU in the cart.
        val shirt = card(page, "Linen Shirt")
        val favourite = shirt.findViewById<TextView>(R.id.product_card_fav_button)
        val plain = favourite.currentTextColor
        favourite.performClick()
        assertTrue(FavoriteHelper(page).isFavorite(2001) && favourite.isSelected && favourite.currentTextColor != plain)
        val carts = server.store.getAsJsonObject("carts") ?: com.google.gson.JsonObject().also { server.store.add("carts", it) }
        val cart = carts.remove("1001")
        try {
            shirt.findViewById<View>(R.id.product_card_add_to_shopping_cart).performClick()
            assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Added to cart" })
            assertEquals(listOf(2001), carts.getAsJsonArray("1001").map { it.asJsonObject["salePageId"].asInt })
        } finally {
            carts.remove("1001")
            cart?.let { carts.add("1001", it) }
        }
        assertEquals("Take coupon", action(page).text.toString())
        action(page).performClick()
        assertTrue(screenTexts(page).toString(), idleUntil { rows(page) == listOf("Spend NT\$800 or more to use this coupon", "Linen Shirt", "Canvas Tote", "Wool Scarf") })
        assertFalse(action(page).isShown)
        assertEquals(listOf("301"), member.getAsJsonArray("coupons").map { it.asJsonObject.get("id").asString })
        // The coupon's header opens its page, now the member's copy.
        (page.findViewById<TextView>(R.id.coupon_product_coupon_name).parent as android.view.View).performClick()
        assertEquals(CouponProductActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    /**
     * Rule: a point coupon is exchanged for the member's points on its page (140 cover 100); a gift one reopens as a
     * point-exchange gift coupon, its exchange not offered while the points fall short of its 500.
     */
    @Test
    fun pointCouponExchangedForPoints() {
        logIn()
        val page = open(501)
        assertTrue(idleUntil { action(page).isShown && action(page).isEnabled && action(page).text.toString() == "Exchange for 100 points" })
        // Its (empty) product list has come, so no later answer redraws the list.
        assertTrue(idleUntil { page.findViewById<TextView>(R.id.coupon_product_empty_text)?.isShown == true })
        action(page).performClick()
        assertTrue(idleUntil { "Spend NT\$500 or more to use this coupon" in screenTexts(page) })
        assertFalse(action(page).isShown)
        assertEquals(40, transactions.sumOf { it.asJsonObject.get("Points").asInt })
        val gift = open(502)
        assertTrue(idleUntil { gift.isFinishing })
        val next = shadowOf(gift).nextStartedActivity
        assertEquals("arg_from_point_exchange_gift_coupon", CouponProductActivityArgs.fromBundle(next.extras!!).from)
        val giftPage = Robolectric.buildActivity(CouponProductActivity::class.java, next).setup().get()
        assertTrue(idleUntil { screenTexts(giftPage).containsAll(listOf("Free tote bag", "Exchange for 500 points", "Canvas Tote")) })
        assertFalse(action(giftPage).isEnabled)
    }

    /** Error path: a coupon the shop does not have, or a point coupon whose balance the server refuses (a member without loyalty data), offers its reload screen. */
    @Test
    fun unknownCouponOffersReload() {
        val page = open(999)
        assertTrue(screenTexts(page).toString(), idleUntil { page.findViewById<TextView>(R.id.btn_reload).isShown })
        logIn()
        val loyalty = member.remove("loyaltyPoint")
        try {
            val point = open(501)
            assertTrue(screenTexts(point).toString(), idleUntil { point.findViewById<TextView>(R.id.btn_reload).isShown && "no such membership card" in screenTexts(point) })
        } finally {
            member.add("loyaltyPoint", loyalty)
        }
    }

    /** A coupon with no products (601, used in store) offers the shop's store list, whose store opens its detail. */
    @Test
    fun storeCouponOpensStoreList() {
        val page = open(601)
        assertTrue(idleUntil { "This coupon is used in store. Find a store" in screenTexts(page) })
        page.findViewById<TextView>(R.id.coupon_product_empty_text).performClick()
        val list = Robolectric.buildActivity(O2OContentActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val stores = listOf("Taipei Main Store\n7 Xinyi Road, Taipei", "Taipei Station Store\n3 Zhongxiao West Road, Taipei", "Taichung Store\n100 Taiwan Boulevard, Taichung")
        assertTrue(screenTexts(list).toString(), idleUntil { screenTexts(list).containsAll(stores) })
        val row = ArrayList<android.view.View>().also { list.window.decorView.findViewsWithText(it, stores[2], android.view.View.FIND_VIEWS_WITH_TEXT) }.single()
        row.performClick()
        val detail = Robolectric.buildActivity(O2OContentActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(idleUntil { screenTexts(detail).containsAll(listOf("Taichung Store", "(04)22581234")) })
    }

    /**
     * Rule: a guest is asked to log in before collecting; back logged in, the coupon is collected: its minimum spend
     * shows first, then each product once.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun guestLogsInFirst() {
        val page = open(301)
        assertTrue(idleUntil { action(page).isShown && action(page).text.toString() == "Take coupon" && "Linen Shirt" in screenTexts(page) })
        action(page).performClick()
        assertTrue(idleUntil { "Please log in to collect this coupon" in screenTexts(page) })
        assertTrue(member.getAsJsonArray("coupons") == null)
        val login = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().first { d ->
            d.isShowing && ArrayList<android.view.View>().also { d.window!!.decorView.findViewsWithText(it, "Please log in to collect this coupon", android.view.View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
        login.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands its click on through the looper
        logIn()
        controller.pause().resume()
        assertTrue(screenTexts(page).toString(), idleUntil { rows(page) == listOf("Spend NT\$800 or more to use this coupon", "Linen Shirt", "Canvas Tote", "Wool Scarf") })
    }
}
