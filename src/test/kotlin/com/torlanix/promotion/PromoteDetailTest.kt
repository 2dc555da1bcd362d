package com.torlanix.promotion

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanix.idleUntil
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.PromoteActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.cartRoutes
import com.torlanix.stubs.server.promotionRoutes
import com.torlanix.utils.ActivityNavUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp") // tall enough for all six sale pages between the rules and the basket
class PromoteDetailTest {
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun addButtonOf(page: PromoteActivity, title: String): View =
        (page.window.decorView.find(title)!!.parent.parent as View).findViewById(R.id.promote_salepage_add)

    /** The promotion URL shows its rules and qualifying sale pages; a one-SKU page goes into the basket and on into the cart. */
    @Test
    fun promotionUrlShowsRulesAndBasketGoesToCart() {
        val page = openPromotion("promotionengine/301")
        val shown = idleUntil { screenTexts(page).containsAll(listOf("Spend NT\$1,000, save NT\$100", "Linen Shirt", "Canvas Tote")) }
        assertTrue(screenTexts(page).toString(), shown)
        // The head and the basket keep off the screen's edges.
        assertTrue(page.findViewById<View>(R.id.promotion_detail_info_view).paddingLeft > 0 && page.findViewById<View>(R.id.basket_layout).paddingLeft > 0)
        addButtonOf(page, "Linen Shirt").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 1 item, NT\$890") })
        addButtonOf(page, "Linen Shirt").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 2 items, NT\$1,780") })
        page.findViewById<View>(R.id.basket_add_to_cart).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Added to the cart") })
        assertTrue(guestCartHas(2001, 2))
    }

    /** The page shows what the promotion holds: the member tier it is for, a gift promotion's gifts and its tabs' hint until read. */
    @Test
    fun memberTierGiftsAndTabHintShow() {
        val tier = openPromotion("promotionengine/302")
        assertTrue(screenTexts(tier).toString(), idleUntil { screenTexts(tier).contains("For Gold members only") })
        val gift = openPromotion("promotionengine/303")
        assertTrue(screenTexts(gift).toString(), idleUntil { screenTexts(gift).containsAll(listOf("tote bag", "Free gift")) })
        gift.findViewById<View>(R.id.ok_btn).performClick()
        assertFalse("Free gift" in screenTexts(gift))
    }

    /** From the cart: the basket shows what the cart holds of the promotion, and once its lines are in the cart the page goes back to it. */
    @Test
    fun fromCartShowsCartItemsAndGoesBack() {
        server.cartRoutes()
        val promotion = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions").map { it.asJsonObject }.first { it.get("promotionId").asInt == 301 }
        promotion.add("salePageIds", com.google.gson.JsonParser.parseString("[2001, 2002]"))
        val carts = server.store.getAsJsonObject("carts") ?: com.google.gson.JsonObject().also { server.store.add("carts", it) }
        // The Ceramic Mug is not in the promotion: its line is not counted.
        carts.add("guest", com.google.gson.JsonParser.parseString("""[{"salePageId": 2002, "saleProductSKUId": 20021, "qty": 3}, {"salePageId": 2004, "saleProductSKUId": 20041, "qty": 1}]"""))
        try {
            val page = openPromotionPage { ActivityNavUtils.openPromotionEngineDetail(it, 301, true) }
            assertTrue(screenTexts(page).toString(), idleUntil { screenTexts(page).containsAll(listOf("In the cart: 3 items, NT\$1,350", "Linen Shirt")) })
            addButtonOf(page, "Linen Shirt").performClick()
            assertTrue(idleUntil { screenTexts(page).contains("Basket: 1 item, NT\$890") })
            page.findViewById<View>(R.id.basket_add_to_cart).performClick()
            assertTrue(idleUntil { page.isFinishing })
            assertTrue(guestCartHas(2001, 1))
        } finally {
            carts.remove("guest")
            promotion.remove("salePageIds")
        }
    }

    /** A guest logs in from the basket's hint; back logged in, the page reloads for the member and the hint goes. */
    @Test
    fun guestLogsInFromBasketHint() {
        val page = openPromotion("promotionengine/301")
        val hint = page.findViewById<View>(R.id.basket_login_hint)
        assertTrue(idleUntil { hint.isShown })
        hint.performClick()
        val login = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.torlanix.module.login.LoginMainActivity", login.intent.component?.className)
        com.torlanix.logIn()
        shadowOf(page).receiveResult(login.intent, android.app.Activity.RESULT_OK, null)
        assertTrue(idleUntil { !hint.isShown })
        server.store.getAsJsonObject("sessions").remove("session-1001")
        com.torlanix.core.shared.preferences.TorlaNixCookieStore.save("AUTH", "")
    }

    /** The tab's category row opens the picker of the sale pages' categories, the current one marked; the one chosen narrows the list. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+hdpi") // rows padded in dp, not the same number of pixels
    fun categoryPickerNarrowsSalePages() {
        val page = openPromotion("promotionengine/301")
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Linen Shirt", "Canvas Tote")) })
        val row = page.window.decorView.find("Filter by category")!!
        val dp16 = com.torlanix.core.ui.UnitConverter.dpToPx(16, page.resources.displayMetrics)
        assertEquals(dp16, row.paddingLeft)
        row.performClick()
        val sheets = { page.supportFragmentManager.fragments.filterIsInstance<com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment>() }
        assertTrue(idleUntil { sheets().isNotEmpty() })
        assertEquals(dp16, sheets().single().requireView().find("• All")!!.paddingLeft)
        sheets().single().requireView().find("Home and Bags")!!.performClick()
        assertTrue(screenTexts(page).toString(), idleUntil { screenTexts(page).containsAll(listOf("Canvas Tote", "Ceramic Mug")) && "Linen Shirt" !in screenTexts(page) })
        row.performClick()
        assertTrue(idleUntil { sheets().any { it.isAdded && it.view?.find("• Home and Bags") != null } })
    }

    /** Rule: a sale page with several SKUs asks for one (only those in stock go in); a sold-out one cannot be added. */
    @Test
    fun severalSkusAskForOneAndSoldOutCannotBeAdded() {
        val page = openPromotion("promotionengine/301")
        val shown = idleUntil { screenTexts(page).contains("Cotton Tee") }
        assertTrue(screenTexts(page).toString(), shown)
        assertTrue(!addButtonOf(page, "Rain Jacket").isEnabled)
        addButtonOf(page, "Cotton Tee").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("M") })
        val dialog = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<com.torlanix.product.sku.ProductSKUDialogFragment>().single()
        assertTrue(!dialog.requireView().find("M")!!.isEnabled)
        dialog.requireView().find("S")!!.performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee / S x1") })
    }

    /** Rule: the SKU chosen in the dialog goes into the basket once; the page stopping and starting again (the app left and back) doesn't add it again. */
    @Test
    fun skuChosenOnceStaysOnceAfterStopAndStart() {
        server.promotionRoutes()
        com.torlanix.nineyirouter.NyRouter.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val from = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        ActivityNavUtils.openPromotionEngineDetail(from, 301, false)
        val controller = Robolectric.buildActivity(PromoteActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val page = controller.get()
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee") })
        addButtonOf(page, "Cotton Tee").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("S") })
        page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<com.torlanix.product.sku.ProductSKUDialogFragment>().single().requireView().find("S")!!.performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee / S x1") })
        controller.pause().stop().restart().start().resume()
        assertTrue(screenTexts(page).toString(), idleUntil { screenTexts(page).contains("Cotton Tee / S x1") })
    }

    /** Rules: an ended promotion says so and hides its basket; one the shop doesn't have shows the failed load's dialog. */
    @Test
    fun endedOrUnknownPromotionHidesBasket() {
        val unknown = openPromotion("promotionengine/9459")
        assertTrue(screenTexts(unknown).toString(), idleUntil { "Something went wrong. Please try again later." in screenTexts(unknown) })
        assertFalse(unknown.findViewById<View>(R.id.basket_layout).isShown)
        val promotion = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions").map { it.asJsonObject }.first { it.get("promotionId").asInt == 301 }
        val end = promotion.get("end").asLong
        promotion.addProperty("end", System.currentTimeMillis() - 1000)
        try {
            val page = openPromotion("promotionengine/301")
            assertTrue(idleUntil { "This promotion has ended" in screenTexts(page) })
            assertFalse(page.findViewById<View>(R.id.basket_layout).isShown)
        } finally {
            promotion.addProperty("end", end)
        }
    }
}
