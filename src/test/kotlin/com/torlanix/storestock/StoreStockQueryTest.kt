/*
 * Walks a shopper's path to the store stock query form and checks what its query button does.
 * openForm launches the app, resolves the shop's web link for sale page 2005 to build the product
 * page, scrolls that page until the store stock query row shows, taps the row and builds the
 * O2OContentActivity it started. Each test first calls openForm, then acts on the form. A chosen
 * spec must open the result fragment with that spec's SKU. No choice must give a toast and start
 * nothing.
 */
package com.torlanix.storestock

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.clickComposeText
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.product.ProductPageActivity
import com.torlanix.product.ProductRecyclerView
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreStockQueryTest {
    /**
     * The test's Application; started activities are read from its shadow, where the row and the
     * query button put them.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Reading the shared server property before each test brings up the shop server the
        // screens load from.
        server
    }

    /**
     * Depth-first, the view itself before its children in child order; returns the first match, or
     * null if none matches.
     */
    private fun View.find(pred: (View) -> Boolean): View? = when {
        pred(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(pred) }
        else -> null
    }

    /**
     * Climbs parents until one has a click listener, since the matched title text need not be the
     * clickable part of the row.
     */
    private fun View.clickableSelf(): View = if (hasOnClickListeners()) this else (parent as View).clickableSelf()

    /** The query form, reached from the store stock row of sale page 2005 (SKUs S and M). */
    private fun openForm(): O2OContentActivity {
        launchMain() // the app's start loads the shop's config (store stock query on)
        val route = NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/2005")!!
        val page = Robolectric.buildActivity(ProductPageActivity::class.java, Intent(app, ProductPageActivity::class.java).putExtras(route.args)).setup().get()
        val title = app.getString(R.string.store_stock_query_title)
        val isRow = { v: View -> v is TextView && v.text.toString() == title }
        // Each pass that misses the row scrolls the product list 200 px down and yields false, so
        // idleUntil keeps trying further down the page.
        assertTrue(idleUntil {
            page.window.decorView.find(isRow) != null ||
                false.also { page.window.decorView.find { it is ProductRecyclerView }?.scrollBy(0, 200) }
        })
        page.window.decorView.find(isRow)!!.clickableSelf().performClick()
        val next = shadowOf(app).nextStartedActivity ?: error("the row opened nothing")
        // The row opens a generic content activity; targetName names the fragment it must host.
        assertEquals(StoreStockQueryFragment::class.java.name, next.getStringExtra("targetName"))
        val form = Robolectric.buildActivity(O2OContentActivity::class.java, next).setup().get()
        // Advancing the main looper's clock 50 ms per pass lets the Compose frames draw the form.
        // On failure the message lists the texts on screen.
        assertTrue(screenTexts(form).toString(), idleUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); screenTexts(form).containsAll(listOf("Cotton Tee", "S", "M")) })
        return form
    }

    /** Choosing spec S and querying opens the store stock result for S's SKU (20051) in all cities. */
    @Test
    fun chosenSpecOpensResultForIt() {
        val form = openForm()
        clickComposeText(form.window.decorView, "S")
        clickComposeText(form.window.decorView, app.getString(R.string.store_stock_query_button_title))
        val result = Robolectric.buildActivity(O2OContentActivity::class.java, shadowOf(app).nextStartedActivity ?: error("no result page")).setup().get()
        // The route args of the one result fragment carry the query; -99 is the all-cities value.
        val args = result.supportFragmentManager.fragments.filterIsInstance<com.torlanix.storestock.result.StoreStockQueryResultFragment>().single().routeArgs
        assertEquals(20051L to -99, args.skuId to args.cityId)
    }

    /** Rule: querying with no spec chosen asks for one and opens nothing. */
    @Test
    fun queryWithoutSpecAsksForOne() {
        val form = openForm()
        clickComposeText(form.window.decorView, app.getString(R.string.store_stock_query_button_title))
        // Runs the main looper so the toast is posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.store_stock_query_choose_spec), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
