package com.torlanix.product

import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.views.overlapimage.OverlapImageView
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.R
import com.torlanix.base.views.dialog.AlertDialogFragment
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.idleUntil
import com.torlanix.logIn
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ProductPageTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server.store.remove("carts")
        server.store.remove("backInStockAlerts")
    }

    /** The shop's sale-page URL, resolved by the router and started as the Intent its route gives. */
    private fun open(salePageId: Int): ProductPageActivity {
        val route = NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/$salePageId")!!
        assertEquals(ProductPageActivity::class.java.name, route.name)
        val intent = Intent(app, ProductPageActivity::class.java).putExtras(route.args)
        return Robolectric.buildActivity(ProductPageActivity::class.java, intent).setup().get()
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** The page's bottom button once it reads [text]. */
    private fun bottomButton(page: ProductPageActivity, text: Int): TextView = page.findViewById<TextView>(R.id.product_salepage_allstatus_btn)
        .also { button -> assertTrue(idleUntil { button.isShown && button.text == app.getString(text) }) }

    /** The Intent the page starts next. */
    private fun started(page: ProductPageActivity): Intent {
        assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity() != null })
        return shadowOf(page).nextStartedActivity
    }

    /** The texts an Intent's extras carry, nested bundles included. */
    private fun Bundle.strings(): List<String> = keySet().flatMap { key ->
        when (val v = @Suppress("DEPRECATION") get(key)) { is Bundle -> v.strings(); is String -> listOf(v); else -> emptyList() }
    }

    private fun View.clickableSelf(): View = if (hasOnClickListeners()) this else (parent as View).clickableSelf()

    /**
     * The product page shows its picture pager, title, price, the shop's running promotions, its size chart row
     * and the recommendation block; choosing SKU "S" in the spec dialog puts one in the cart, beyond its stock the shop's refusal shows.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun productPageAddsChosenSkuToCart() {
        val page = open(2005)
        val price = PriceFormatHelper.parse(BigDecimal(590)).format().toString()
        val expected = listOf("Cotton Tee", price, "Spend NT\$1,000, save NT\$100", "Gold members earn points", "Size chart", "Best sellers", "Canvas Tote")
        assertTrue(screenTexts(page).toString(), idleUntil { screenTexts(page).containsAll(expected) })
        // The picture pager draws an OverlapImageView page (a plain placeholder: the stand-in has no picture).
        fun View.overlap(): Boolean = this is OverlapImageView || (this is ViewGroup && (0 until childCount).any { getChildAt(it).overlap() })
        assertTrue(page.findViewById<View>(R.id.viewholder_product_pager_pager).overlap())
        // The size chart row opens the chart's web page on the shop's host.
        page.window.decorView.find("Size chart")!!.clickableSelf().performClick()
        val chart = started(page).extras!!.strings()
        assertTrue(chart.toString(), "https://${NyConfigV2.getAppServerHostName()}/specchart/31" in chart)
        page.window.decorView.find("Choose a spec")!!.clickableSelf().performClick()
        assertTrue(idleUntil { page.supportFragmentManager.fragments.any { it is ProductSKUDialogFragment } })
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<ProductSKUDialogFragment>().single()
        dialog.requireView().find("S")!!.performClick()
        val inCart = {
            server.store.getAsJsonObject("carts")?.entrySet()?.flatMap { it.value.asJsonArray.map { l -> l.asJsonObject } }.orEmpty()
        }
        // The app has the shop's answer (its progress gone) once the dialog says so.
        val added = page.getString(R.string.product_sku_added_to_cart)
        assertTrue(idleUntil { inCart().any { it["saleProductSKUId"].asInt == 20051 && it["qty"].asInt == 1 } && dialog.requireView().find(added) != null })
        assertEquals(1, inCart().size)
        // The bottom bar's "Add to cart" opens the same dialog; its progress shows while the shop answers (a quick answer
        // may already have closed it when the click returns).
        dialog.dismiss()
        page.findViewById<View>(R.id.product_salepage_add_shoppingcart_btn).performClick()
        assertTrue(idleUntil { page.supportFragmentManager.fragments.any { it is ProductSKUDialogFragment && it !== dialog } })
        val second = page.supportFragmentManager.fragments.filterIsInstance<ProductSKUDialogFragment>().single { it !== dialog }.requireView()
        second.find("S")!!.performClick()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress is ProgressDialog)
        assertTrue(idleUntil { inCart().single()["qty"].asInt == 2 && !progress.isShowing })
        // S has 3 in stock: a fourth is refused in the shop's words.
        second.find("S")!!.performClick()
        val third = ShadowDialog.getLatestDialog()
        assertTrue(idleUntil { inCart().single()["qty"].asInt == 3 && !third.isShowing })
        second.find("S")!!.performClick()
        assertTrue(idleUntil { second.find("Sorry, this item is sold out") != null })
    }

    /**
     * Rule: a sale page with no stock is sold out and offers a back-in-stock alert; the member's alert is kept
     * by the shop, and the page then offers to cancel it.
     */
    @Test
    fun soldOutPageTakesBackInStockAlert() {
        logIn()
        MemberStorage.save("1001", "M0001001")
        val page = open(2006)
        val notify = app.getString(R.string.btn_back_in_stock_alert)
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Rain Jacket", notify)) })
        page.window.decorView.find(notify)!!.performClick()
        val cancel = app.getString(R.string.btn_cancel_back_in_stock_alert)
        assertTrue(idleUntil { screenTexts(page).contains(cancel) })
        assertEquals("[\"2006\"]", server.store.getAsJsonObject("backInStockAlerts").getAsJsonObject("M0001001")["2006"].toString())
        assertEquals("We will tell you when Rain Jacket is back in stock.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Rule: on a sold-out page with specs, "Notify me" lets the shopper pick the spec for the alert in the SKU
     * dialog; a guest's pick goes to the login page, a member's is kept by the shop.
     */
    @Test
    fun specPageTakesAlertForChosenSpec() {
        val notify = app.getString(R.string.btn_back_in_stock_alert)
        fun pickGrey(page: ProductPageActivity) {
            assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Wool Beanie", notify)) })
            page.window.decorView.find(notify)!!.performClick()
            assertTrue(idleUntil { page.supportFragmentManager.fragments.any { it is ProductSKUDialogFragment } })
            page.supportFragmentManager.fragments.filterIsInstance<ProductSKUDialogFragment>().single().requireView().find("Grey")!!.performClick()
        }
        val asGuest = open(2009)
        pickGrey(asGuest)
        assertEquals(LoginMainActivity::class.java.name, started(asGuest).component!!.className)
        logIn()
        MemberStorage.save("1001", "M0001001")
        pickGrey(open(2009))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "We will tell you when Wool Beanie is back in stock." })
        assertEquals("[\"20091\"]", server.store.getAsJsonObject("backInStockAlerts").getAsJsonObject("M0001001")["2009"].toString())
    }

    /**
     * The first screen's rows that the page's data asks for hand their taps on: the video and the buyers' list
     * open their pages (the shop serves the buyers' list from its orders), points pay opens the SKU dialog, and an
     * in-store-only page's "Nearby stores" the store list. The rows' lists come with the page: its category's smart
     * tags, the shop's hot list, the regular order and the member's collections (which decide the collections' promotions).
     */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun firstScreenRowsOpenTheirPages() {
        logIn()
        // The member's collections (501) decide which member-collection promotions show.
        val promotions = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions")
        val clubs = listOf("501", "g3club").mapIndexed { i, club -> JsonParser.parseString("""{"promotionId": ${390 + i}, "name": "Offer for $club", "start": 0,
            "end": ${Long.MAX_VALUE}, "userScope": "MemberCollection", "memberCollectionId": "$club", "displaySetting": "Member"}""") }
        clubs.forEach { promotions.add(it) }
        val page = try { open(2010).also { page -> assertTrue(idleUntil { screenTexts(page).containsAll(listOf("Linen Pillow", "Play video",
            "Who bought this", "500 points + NT\$290", "#gift", "Offer for 501")) }) } } finally { clubs.forEach { promotions.remove(it) } }
        assertTrue("Offer for g3club" !in screenTexts(page))
        // What the page hands its screens and bottom bar with the sale page.
        assertEquals(listOf("Canvas Tote", "Linen Shirt", "Wool Scarf"), page.salePageHotList?.salePages?.map { it.title })
        assertEquals(listOf(30, 60), page.getSelectedSkuData()?.deliverPeriodList)
        assertEquals(listOf("501"), page.getSalePageExtraData())
        fun opened(text: String): List<String> {
            page.window.decorView.find(text)!!.clickableSelf().performClick()
            return started(page).extras!!.strings()
        }
        assertTrue(opened("Play video").contains("https://www.youtube.com/watch?v=linenpillow"))
        assertTrue(opened("Who bought this").any { it.contains("/v2/salepage/tradesorderlist/2010?shopId=1") })
        page.window.decorView.find("Pay with points")!!.clickableSelf().performClick()
        assertTrue(idleUntil { page.supportFragmentManager.fragments.any { it is ProductSKUDialogFragment } })
        val inStoreOnly = open(2011)
        assertTrue(idleUntil { screenTexts(inStoreOnly).contains("Nearby stores") })
        inStoreOnly.window.decorView.find("Nearby stores")!!.clickableSelf().performClick()
        assertTrue(started(inStoreOnly).extras!!.strings().any { it.contains("O2OLocationListFragment") })
    }

    /** Rule: a share-to-buy page asks to share first; agreeing shares the page's link. */
    @Test
    fun shareToBuyPageSharesItsLink() {
        val page = open(2007)
        bottomButton(page, R.string.qe_btn_label_fb_share).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val shared = started(page).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/salepage/2007"))
    }

    /** Rule: a page not on sale yet offers a calendar event at its selling start. */
    @Test
    fun notStartedPageOffersCalendarEvent() {
        val page = open(2008)
        bottomButton(page, R.string.btn_label_selling_notify_me).performClick()
        val event = started(page)
        assertEquals(Intent.ACTION_EDIT, event.action)
        assertEquals(4102444800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals("Silk Robe", event.getStringExtra(CalendarContract.Events.TITLE))
    }

    /** The share icon shares the page's title and its shop link, and the spinner goes away. */
    @Test
    fun shareIconSharesTitleAndLink() {
        val page = open(2005)
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee") })
        page.findViewById<Toolbar>(R.id.product_toolbar).menu.performIdentifierAction(R.id.menu_product_share, 0)
        val shared = started(page).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Cotton Tee\nhttps://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/2005", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(View.GONE, page.findViewById<View>(R.id.product_progressbar).visibility)
    }

    /** Rule: a closed sale page says once that it is not available (one dialog, however often its status is checked). */
    @Test
    fun closedPageShowsOneNotAvailableDialog() {
        val sale = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("salePages").map { it.asJsonObject }.single { it["salePageId"].asInt == 2001 }
        sale.addProperty("status", "IsClosed")
        try {
            val page = open(2001)
            val dialogs = { page.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>() }
            assertTrue(idleUntil { dialogs().isNotEmpty() })
            assertEquals(1, dialogs().size)
        } finally {
            sale.remove("status")
        }
    }
}
