package com.torlanix.activity

import android.app.Activity
import android.content.DialogInterface
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.idleUntil
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.web.WebViewContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivityDetailTest {
    /** Opens the event page the way a shop link does: the activity URL through the router. */
    private fun open(id: Int): ActivityDetailActivity {
        server
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NyRouter.resolve(from, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/activity/$id")!!.navigate(from)
        return Robolectric.buildActivity(ActivityDetailActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** The guest cart's quantity of [salePageId] on the server. */
    private fun inGuestCart(salePageId: Int): Int = server.store.getAsJsonObject("carts")?.getAsJsonArray("guest")
        ?.map { it.asJsonObject }?.filter { it["salePageId"].asInt == salePageId }?.sumOf { it["qty"].asInt } ?: 0

    /**
     * The event's page loads in the web view, under the event's name; its product-to-cart links put a
     * one-SKU product into the cart (buy now then opens the cart), offer a product's specs in the SKU dialog, say a
     * sold-out one is sold out, one not started that it is not on sale yet, a closed or unknown one that it is not
     * available, and open a bundle's page.
     */
    @Test
    fun eventLinkLoadsTheEventPage() {
        val page = open(301)
        val web = page.findViewById<WebView>(R.id.webview_wv)
        assertTrue(idleUntil { shadowOf(web).lastLoadedUrl != null })
        assertEquals("https://shop.example/v2/activity/301/page", shadowOf(web).lastLoadedUrl)
        assertTrue(screenTexts(page).contains("Summer fair"))

        val before = inGuestCart(2004)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2004", "", "checkout", "en", null))
        assertTrue(idleUntil { inGuestCart(2004) == before + 1 })
        assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity() != null })
        assertEquals("com.torlanix.module.shoppingcart.ui.ShoppingCartActivity", shadowOf(page).nextStartedActivity.component?.className)

        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2005", "", "addToCart", "en", null))
        assertTrue(idleUntil { page.supportFragmentManager.findFragmentByTag("TagSKU") != null })

        // A sold-out page, one before its selling start and a closed one are refused in the shop's words, a page the shop
        // reads as not started (code SalePage-05) or does not find (SalePage-01) in the product page's sentence; a bundle opens its page.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2006", "", "addToCart", "en", null))
        assertTrue(idleUntil { screenTexts(page).contains("Sorry, this item is sold out") })
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2008", "", "addToCart", "en", null))
        assertTrue(idleUntil { screenTexts(page).contains("Sorry, this item is not on sale yet") })
        val tote = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("salePages").map { it.asJsonObject }.first { it["salePageId"].asInt == 2002 }
        tote.addProperty("status", "NotStarted")
        try {
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2002", "", "addToCart", "en", null))
            assertTrue(idleUntil { screenTexts(page).contains("This product is not on sale yet.") })
            tote.addProperty("status", "IsClosed")
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2002", "", "addToCart", "en", null))
            assertTrue(idleUntil { screenTexts(page).contains("This product is no longer available.") })
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2999", "", "addToCart", "en", null))
            assertTrue(idleUntil { screenTexts(page).contains("This product does not exist or has closed.") })
            tote.remove("status")
            tote.addProperty("isSalePageBundle", true)
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2002", "", "addToCart", "en", null))
            assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity() != null })
            val bundle = Robolectric.buildActivity(WebViewContentActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
            val url = { shadowOf(bundle.findViewById<WebView>(R.id.webview_wv)).lastLoadedUrl.orEmpty() }
            assertTrue(idleUntil { url().contains("/ref/1/salepagebundle/2002?") })
        } finally {
            tote.remove("status")
            tote.remove("isSalePageBundle")
        }
    }

    /** Buy now on a product with specs puts the chosen spec into the cart, then opens the cart. */
    @Test
    fun buyNowWithSpecsOpensTheCartAfterTheChoice() {
        val page = open(301)
        val web = page.findViewById<WebView>(R.id.webview_wv)
        assertTrue(idleUntil { shadowOf(web).lastLoadedUrl != null })
        val before = inGuestCart(2005)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, TorlaNixWSConfig.getProductToCartUrl("2005", "", "checkout", "en", null))
        assertTrue(idleUntil { page.supportFragmentManager.findFragmentByTag("TagSKU")?.view != null })
        val specs = page.supportFragmentManager.findFragmentByTag("TagSKU")!!.requireView() as android.view.ViewGroup
        (0 until specs.childCount).map { specs.getChildAt(it) }.first { it is android.widget.Button && it.isEnabled }.performClick()
        assertTrue(idleUntil { inGuestCart(2005) == before + 1 })
        assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity() != null })
        assertEquals("com.torlanix.module.shoppingcart.ui.ShoppingCartActivity", shadowOf(page).nextStartedActivity.component?.className)
    }

    /** A closed event (API0003) says so; OK closes the page. */
    @Test
    fun closedEventSaysSoAndCloses() {
        val page: Activity = open(302)
        assertTrue(idleUntil { screenTexts(page).contains("This event has ended.") })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }
}
