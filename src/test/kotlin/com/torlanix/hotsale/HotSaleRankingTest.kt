/*
 * Robolectric tests of the main screen's Best Sellers tab against the shared stub server, with the
 * hot-sale routes added before each test. openBestSellers launches the main screen, waits for a
 * view showing "Best Sellers" and clicks it. The tests then read the screen's texts in order, or a
 * view's visibility. The empty-ranking test swaps shop 1's sale pages for an empty array and puts
 * the original array back in finally, so later tests see the stored data.
 */
package com.torlanix.hotsale

import android.view.View
import com.torlanix.R
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.hotSaleRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HotSaleRankingTest {
    /**
     * Runs before each test, so the stub server answers the tab's requests from the start.
     */
    @Before
    fun startServer() {
        server.hotSaleRoutes()
    }

    /**
     * Returns the main activity with the Best Sellers tab already clicked.
     */
    private fun openBestSellers(): com.torlanix.MainActivity {
        val main = launchMain()
        var tab: View? = null
        // If the tab never shows, the assertion fails here, so the tab!! below is only reached
        // with a found view.
        assertTrue(idleUntil {
            tab = main.window.decorView.viewWithText("Best Sellers")
            tab != null
        })
        tab!!.performClick()
        return main
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views under this one that show the
     * text; the first match, or null if there is none.
     */
    private fun View.viewWithText(text: String): View? =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()

    /** The Best Sellers tab lists the week's sold sale pages, most sold first, priced as the other lists; unsold ones are left out. */
    @Test
    fun rankingTabListsTopSalePagesInOrder() {
        val main = openBestSellers()
        val ranking = listOf("Canvas Tote", "Linen Shirt", "Wool Scarf")
        assertTrue(idleUntil { screenTexts(main).containsAll(ranking) })
        val texts = screenTexts(main)
        // Filtering in screen order and comparing with the ranking checks both the most-sold-first
        // order and that the unsold "Ceramic Mug" is not shown.
        assertEquals(ranking, texts.filter { it in ranking + "Ceramic Mug" })
        // The text right before the first name is its rank label.
        assertEquals("1.", texts[texts.indexOf("Canvas Tote") - 1])
        assertEquals("NT\$1,290", texts[texts.indexOf("Wool Scarf") + 1])
    }

    /** With no sale page sold in the week (here: none at all) the tab shows its empty picture. */
    @Test
    fun rankingWithoutSalesShowsEmptyView() {
        val shop = server.store.getAsJsonObject("shops").getAsJsonObject("1")
        val pages = shop.getAsJsonArray("salePages")
        // The shop gets an empty array, so no sale page exists for the ranking.
        shop.add("salePages", com.google.gson.JsonArray())
        try {
            val main = openBestSellers()
            assertTrue(idleUntil { main.findViewById<View>(R.id.hot_sale_empty_img)?.visibility == View.VISIBLE })
        } finally {
            // Puts back the same array object taken out above.
            shop.add("salePages", pages)
        }
    }
}
