package com.torlanix.category

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.salePageListDestination
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SalePageListScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val names = listOf("Linen Shirt", "Wool Scarf")

    @Before
    fun setUp() {
        server
    }

    /** From the app's start, opens the shop's category URL the way the app does; returns the content host showing the list. */
    private fun openCategory(categoryId: Int): O2OContentActivity {
        val from = launchMain()
        val url = "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/shopsalepagecategory/$categoryId"
        NyRouter.resolve(app, url)!!.navigate(from)
        val next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(O2OContentActivity::class.java, next).setup().get()
    }

    private fun fragment(host: O2OContentActivity) =
        host.supportFragmentManager.fragments.filterIsInstance<SalePageListFragment>().single()

    /**
     * The category URL shows the category's sale pages in the shop's order with its smart tags, sub-categories,
     * navigation bar (its tap opens the category tree), promotions (branding on) and recommendations; the sort
     * sheet reorders the pages, a price filter narrows them.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun categoryListSortsAndFilters() {
        val config = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("main")
        config.addProperty("isBrandingShowEnabled", true)
        config.addProperty("isProductCardAddToCartEnabled", true)
        val host = try { openCategory(11) } finally {
            config.addProperty("isBrandingShowEnabled", false)
            config.addProperty("isProductCardAddToCartEnabled", false)
        }
        val shown = { screenTexts(host).filter { it in names } }
        assertTrue(screenTexts(host).toString(), idleUntil { shown() == listOf("Linen Shirt", "Wool Scarf") && screenTexts(host).contains("Scarves") })
        // Blocks C (on top) and A (before the first row) as cards: the shop's discounted and today's best-selling pages outside the category.
        val parts = listOf("Clothing", "Recommended", "#linen", "#winter", "On sale", "Cotton Tee", "Popular today", "Canvas Tote", "Promotion: Spend NT$1,000, save NT$100")
        assertTrue(screenTexts(host).toString(), idleUntil { screenTexts(host).containsAll(parts) })
        // The shop's card style shows the add-to-cart icon on the cards: it puts a page of one SKU into the cart (tracked) and
        // offers a page's specs in the SKU dialog.
        fun cartIcon(title: String) = ArrayList<View>().also { fragment(host).requireView().findViewById<View>(R.id.recyclerview).findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
            .first().let { (it.parent as View).findViewById<View>(R.id.tag_category_item_cart) }
        assertEquals(View.VISIBLE, cartIcon("Linen Shirt").visibility)
        val inCart = { server.store.getAsJsonObject("carts")?.getAsJsonArray("guest")
            ?.map { it.asJsonObject }?.filter { it["salePageId"].asInt == 2001 }?.sumOf { it["qty"].asInt } ?: 0 }
        val before = inCart()
        cartIcon("Linen Shirt").performClick()
        assertTrue(idleUntil { inCart() == before + 1 && ShadowToast.getTextOfLatestToast() == "Added to cart" })
        // The add is tracked as the event page's: the product, then the cart event with its id.
        val tracked = ShadowLog.getLogsForTag("NyCrashlytics").map { it.msg }
        assertTrue(tracked.toString(), tracked.containsAll(listOf("product: 2001, Linen Shirt", "event: Product page, Select spec, 2001")))
        cartIcon("Cotton Tee").performClick()
        assertTrue(idleUntil { fragment(host).childFragmentManager.findFragmentByTag("TagSKU") != null })
        (fragment(host).childFragmentManager.findFragmentByTag("TagSKU") as DialogFragment).dismiss()
        fragment(host).categoryNavBar.getChildAt(0).performClick()
        assertTrue(idleUntil { tapInSheet("• Clothing", click = false) && tapInSheet("Home and Bags", click = false) })
        ShadowDialog.getShownDialogs().last { it.isShowing }.dismiss()

        fragment(host).orderByButton.performClick()
        assertTrue(idleUntil { tapInSheet("Price: high to low") })
        assertTrue(idleUntil { shown() == listOf("Wool Scarf", "Linen Shirt") })
        assertTrue(screenTexts(host).contains("Price: high to low"))
        fragment(host).onFilterOptionSelected(SelectedSalePageListFilterOption(minPrice = 1000.0))
        assertTrue(idleUntil { shown() == listOf("Wool Scarf") })
    }

    /** Whether the open sheet shows [text]; taps it when [click]. */
    private fun tapInSheet(text: String, click: Boolean = true): Boolean {
        val rows = ArrayList<View>()
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .forEach { it.window!!.decorView.findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT) }
        if (click) rows.firstOrNull()?.performClick()
        return rows.isNotEmpty()
    }

    /** Filter from the link: the filter tags the list is opened with (pay type ATM) narrow it and count on the filter button. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun filterFromLinkNarrowsList() {
        val from = launchMain()
        val filter = SalePageProductFilterArgument(mapOf("Payment" to listOf("ATM")))
        val args = SalePageListFragmentArgs(categoryId = 11, categoryType = CategoryType.Shop, filterArguments = filter)
        NyRouteDestinations.toContentRedirect(salePageListDestination(), args.toBundle()).navigate(from)
        val host = Robolectric.buildActivity(O2OContentActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertTrue(idleUntil { screenTexts(host).contains("Filter(1)") && screenTexts(host).contains("Linen Shirt") })
        assertEquals(listOf("Linen Shirt"), screenTexts(host).filter { it in names })
    }

    /** List mode: the category's default mode ("l") applies when the link gives none; the switch changes it. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun listModeFollowsCategoryDefaultAndSwitch() {
        val host = openCategory(12)
        assertTrue(idleUntil { screenTexts(host).contains("Canvas Tote") })
        val list = fragment(host)
        assertEquals(ListMode.l, list.listMode)
        // A list row puts the picture beside the texts; a large one above them.
        fun rowOrientation() = list.requireView().findViewById<ViewGroup>(R.id.recyclerview).let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.tag_category_item_title)?.text == "Canvas Tote" }.let { (it as LinearLayout).orientation }
        assertEquals(LinearLayout.HORIZONTAL, rowOrientation())
        list.radioBanner.setCheckedMode(ListMode.b)
        assertEquals(ListMode.b, list.listMode)
        assertTrue(idleUntil { rowOrientation() == LinearLayout.VERTICAL })
    }

    /** Once the list's view is rebuilt (the fragment detached and attached again), it shows the list again and its sort button still reorders it. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun listAndSortWorkAfterViewRebuilt() {
        val host = openCategory(11)
        assertTrue(idleUntil { screenTexts(host).contains("Linen Shirt") })
        val list = fragment(host)
        host.supportFragmentManager.beginTransaction().detach(list).commitNow()
        host.supportFragmentManager.beginTransaction().attach(list).commitNow()
        assertTrue(idleUntil { "Linen Shirt" in screenTexts(host) })
        list.requireView().findViewById<View>(R.id.salepage_list_orderby_button).performClick()
        assertTrue(idleUntil { tapInSheet("Price: high to low") })
        assertTrue(idleUntil { screenTexts(host).filter { it in names } == listOf("Wool Scarf", "Linen Shirt") })
    }

    /** Error path: an unknown category shows the server's error code. */
    @Test
    fun unknownCategoryShowsError() {
        openCategory(99)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.contains("API0004") == true })
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
