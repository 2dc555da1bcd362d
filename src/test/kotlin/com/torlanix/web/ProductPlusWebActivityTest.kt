/*
 * Checks that a product page's HTML description reaches the full-screen viewer. The test opens the
 * product page from a resolved sale-page route and waits for the second-screen fragment's view. It
 * then taps the "view larger" text and builds the viewer from the Intent the page recorded. The
 * viewer's content is checked in its `WebView`.
 */
package com.torlanix.web

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.product.ProductPageActivity
import com.torlanix.product.productplus.ProductPlusWebActivity
import com.torlanix.product.secondscreen.ProductSecondScreenFragment
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductPlusWebActivityTest {
    /**
     * The product page's second screen shows the sale page's HTML description; "View larger" opens that HTML
     * (with the app's font) in the viewer under its fixed title.
     */
    @Test
    fun productPageOpensItsHtmlInTheViewer() {
        server
        val app: Application = ApplicationProvider.getApplicationContext()
        // `!!` fails the test here when the router finds no route for the sale-page URL.
        val route = NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/2005")!!
        val page = Robolectric.buildActivity(ProductPageActivity::class.java, Intent(app, ProductPageActivity::class.java).putExtras(route.args)).setup().get()
        val html = "<p>Soft combed cotton, cut for every day.</p>"
        // Re-queried on every call, because the fragment and its view appear only after setup has
        // run.
        val second = { page.supportFragmentManager.fragments.filterIsInstance<ProductSecondScreenFragment>().firstOrNull()?.view }
        assertTrue(idleUntil { second() != null })
        // The second screen loads the HTML unchanged, so an exact match holds here but not in the
        // viewer.
        assertEquals(html, shadowOf(findWebView(second()!!)).lastLoadDataWithBaseURL.data)
        findText(second()!!, app.getString(R.string.product_html_view_larger)).performClick()
        // Robolectric only records the started Intent, so the viewer is built from it by hand.
        val intent = shadowOf(page).nextStartedActivity
        val activity = Robolectric.buildActivity(ProductPlusWebActivity::class.java, intent).setup().get()

        val loaded = shadowOf(activity.findViewById<WebView>(R.id.id_web_content)).lastLoadDataWithBaseURL
        // The viewer puts its own markup, including the font, in front of the HTML, so only the
        // ending is compared.
        assertTrue(loaded.data.endsWith(html))
        assertTrue(loaded.data.contains("font-family"))
        assertTrue(screenTexts(activity).contains("Product details"))
    }

    /**
     * This is the first `WebView` in parent-before-child order; it throws if none exists.
     */
    private fun findWebView(v: android.view.View): WebView = views(v).filterIsInstance<WebView>().first()

    private fun findText(v: android.view.View, text: String) = views(v).filterIsInstance<TextView>().first { it.text.toString() == text }

    /**
     * Flattens the tree depth-first, each parent before its children.
     */
    private fun views(v: android.view.View): List<android.view.View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())
}
