/*
 * Searches a keyword that matches nothing and checks the recommendation grid that appears on the
 * results screen. The grid must list three best sellers in a set order, with no sold-out label.
 * Price, Favourite and Add to cart on the first card must not overlap. Tapping that card must
 * start the product page for its sale page. Native graphics mode makes text measure at real
 * widths, which the overlap check depends on.
 */
package com.torlanix.thirdpartyrecommend

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.search.SearchActivity
import com.torlanix.search.result.SearchResultActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.utils.ActivityNavUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecommendProductGridTest {
    /**
     * Collects product cards in depth-first view order without looking inside a card, so the list
     * order is the grid's on-screen order.
     */
    private fun cards(v: View): List<ProductCardGridView> = when (v) {
        is ProductCardGridView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { cards(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** A search that finds nothing shows the shop's best sellers as a card grid (in stock, not sold out, readable); a card opens its product page. */
    @Test
    fun recommendationGridShowsCardsAndOpensProductPage() {
        server
        // The router is set up before the app link is followed, so the search link can resolve to
        // the search panel.
        NyRouter.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ActivityNavUtils.navigateToUrl(from, "${NyConfigV2.getAppScheme()}://search")
        val panel = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        panel.findViewById<EditText>(R.id.search_edit).apply { setText("zzz"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, shadowOf(panel).nextStartedActivity).setup().get()
        // A lambda, so each idleUntil pass walks the current view tree again.
        val titles = { cards(result.window.decorView).map { it.findViewById<TextView>(R.id.product_card_title).text.toString() } }
        assertTrue(idleUntil { titles() == listOf("Canvas Tote", "Linen Shirt", "Wool Scarf") })
        // The stand-in sends each card's sold-out flag from its stock: these have stock.
        assertTrue(screenTexts(result).none { it == result.getString(R.string.product_card_sold_out) })
        // On the narrow card (real text widths) price, Favourite and Add to cart don't overlap.
        val rects = listOf(R.id.product_card_price2, R.id.product_card_fav_button, R.id.product_card_add_to_shopping_cart)
            .map { id -> Rect().also { cards(result.window.decorView).first().findViewById<View>(id).getHitRect(it) } }
        // Compares every pair of different rects by identity. Rect.intersects needs a positive
        // overlap, so a price ending at x=100 and a button starting at x=100 still pass.
        assertTrue(rects.toString(), rects.none { a -> rects.any { b -> a !== b && Rect.intersects(a, b) } })

        cards(result.window.decorView).first().performClick()
        val started = shadowOf(result).nextStartedActivity
        assertEquals("com.torlanix.product.ProductPageActivity", started.component!!.className)
        // The first card is Canvas Tote. A missing extra reads as 0 and fails the check.
        assertEquals(2002, started.getIntExtra(NyRouter.SALE_PAGE_ID, 0))
    }
}
