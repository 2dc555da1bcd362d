package com.torlanix.search

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.search.result.SearchResultActivity
import com.torlanix.server
import com.torlanix.stubs.server.ShopServer
import com.sun.net.httpserver.HttpServer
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
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SearchResultTest {
    @Before
    fun setUp() {
        server
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        NyRouter.init(app)
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** The user's path: the search link opens the panel, the keyword is submitted, the results screen opens. */
    private fun searchFor(word: String): SearchResultActivity {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ActivityNavUtils.navigateToUrl(from, "${NyConfigV2.getAppScheme()}://search")
        val panel = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        panel.findViewById<EditText>(R.id.search_edit).apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(panel).nextStartedActivity).setup().get()
    }

    private fun products(activity: Activity): List<String> {
        val list = activity.findViewById<ViewGroup>(R.id.recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tag_category_item_title).text.toString() }
    }

    /** Taps the text [text] in the open sheet (a view, or a Compose text with a click action). */
    private fun tapInSheet(text: String) {
        fun node(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) n
            else n.children.firstNotNullOfOrNull { node(it) }
        fun find(v: View): (() -> Unit)? = when {
            v is TextView && v.text.toString() == text -> { -> v.performClick(); Unit }
            v is ViewRootForTest -> node(v.semanticsOwner.unmergedRootSemanticsNode)
                ?.let { n -> { n.config[SemanticsActions.OnClick].action!!.invoke(); Unit } }
            else -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOf { find(it.window!!.decorView) }()
    }

    /** A keyword lists the matching products with their count; sorting and the pay-type, shipping-type and category filters search again. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun keywordListsProductsWithSortAndFilter() {
        // Linen Shirt has a picture, held by its host until the sort has put Rain Jacket (none) on Linen Shirt's card.
        val held = CountDownLatch(1)
        val picture = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
        val host = HttpServer.create(InetSocketAddress(ShopServer.configuredServer().host, 0), 0).apply {
            createContext("/linen.png") { held.await(); it.sendResponseHeaders(200, picture.size.toLong()); it.responseBody.use { out -> out.write(picture) } }
            start()
        }
        val linen = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("salePages").map { it.asJsonObject }.first { it["title"].asString == "Linen Shirt" }
        linen.addProperty("picUrl", "http://${ShopServer.configuredServer().host}:${host.address.port}/linen.png")
        try {
            sortAndFilter(held)
        } finally {
            linen.addProperty("picUrl", "")
            held.countDown()
            host.stop(0)
        }
    }

    private fun sortAndFilter(held: CountDownLatch) {
        val result = searchFor("t")
        assertTrue(idleUntil { products(result).size == 4 })
        assertEquals(listOf("Linen Shirt", "Canvas Tote", "Cotton Tee", "Rain Jacket"), products(result))
        assertTrue(screenTexts(result).contains("Found 4 products"))
        // Each card has its picture; the sold-out one is covered by the shop's sold-out text.
        val cards = result.findViewById<ViewGroup>(R.id.recyclerview).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertTrue(cards.all { it.findViewById<View>(R.id.tag_category_item_picture).visibility == View.VISIBLE })
        assertEquals(listOf("", "", "", result.getString(R.string.product_card_sold_out)), cards.map { card ->
            card.findViewById<TextView>(R.id.tag_category_item_cover).takeIf { it.visibility == View.VISIBLE }?.text?.toString().orEmpty()
        })

        result.findViewById<View>(R.id.salepage_list_orderby_button).performClick()
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing } }
        tapInSheet("Price: high to low")
        assertTrue(idleUntil { products(result) == listOf("Rain Jacket", "Linen Shirt", "Cotton Tee", "Canvas Tote") })
        // Each card shows its own product's picture (Linen Shirt's) or the placeholder, whichever load ends last.
        held.countDown()
        val pictured = { result.findViewById<ViewGroup>(R.id.recyclerview).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .filter { it.findViewById<ImageView>(R.id.tag_category_item_image).drawable is BitmapDrawable }
            .map { it.findViewById<TextView>(R.id.tag_category_item_title).text.toString() } }
        idleUntil { pictured() == listOf("Linen Shirt") }
        assertEquals(listOf("Linen Shirt"), pictured())

        // Cotton Tee alone doesn't take ATM transfer.
        result.findViewById<View>(R.id.salepage_list_filter_button).performClick()
        assertTrue(idleUntil { screenTexts(result).containsAll(listOf("Payment", "ATM transfer", "All(4)", "Clothing(1)")) })
        tapInSheet("ATM transfer")
        assertTrue(idleUntil { products(result) == listOf("Rain Jacket", "Linen Shirt", "Canvas Tote") })
        // Rain Jacket ships by home delivery only.
        result.findViewById<View>(R.id.salepage_list_filter_button).performClick()
        assertTrue(idleUntil { screenTexts(result).containsAll(listOf("Shipping", "Store pickup")) })
        tapInSheet("Store pickup")
        assertTrue(idleUntil { products(result) == listOf("Linen Shirt", "Canvas Tote") })
        result.findViewById<View>(R.id.salepage_list_filter_button).performClick()
        assertTrue(idleUntil { screenTexts(result).contains("Clothing(1)") })
        tapInSheet("Clothing(1)")
        assertTrue(idleUntil { products(result) == listOf("Linen Shirt") })
        assertTrue(screenTexts(result).contains("Filter(3)"))
    }

    /** The results screen opened for the keyword "t" as a link opens it, with [shippingType] or none. */
    private fun openResults(shippingType: String?): org.robolectric.android.controller.ActivityController<SearchResultActivity> {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ActivityNavUtils.navigateToSearchResult(from, "t", false, shippingType, null, false)
        return Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    /** Opened for a shipping type, the screen lists only the products that take it (Rain Jacket ships home only). */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun openedForAShippingTypeListsOnlyItsProducts() {
        val result = openResults("RetailStorePickup").get()
        assertTrue(idleUntil { products(result) == listOf("Linen Shirt", "Canvas Tote", "Cotton Tee") })
    }

    /** The sort sheet, open when the screen is rebuilt (a rotation), closes rather than showing no orders. */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    fun sortSheetClosesWhenTheScreenIsRebuilt() {
        val results = openResults(null)
        assertTrue(idleUntil { products(results.get()).size == 4 })
        results.get().findViewById<View>(R.id.salepage_list_orderby_button).performClick()
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing } })
        results.recreate()
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing } })
    }

    /** Nothing found shows the empty state with the shop's popular keywords and its best sellers. */
    @Test
    fun nothingFoundOffersKeywordsAndRecommendations() {
        val result = searchFor("zzz")
        assertTrue(idleUntil { screenTexts(result).containsAll(listOf("No products match your search", "linen", "Best sellers")) })
        assertTrue(products(result).isEmpty())
        assertFalse(screenTexts(result).contains("Found 0 products"))
    }
}
