package com.torlanix.product

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.views.overlapimage.OverlapImageView
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.R
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.idleUntil
import com.torlanix.logIn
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

    private fun View.clickableSelf(): View = if (hasOnClickListeners()) this else (parent as View).clickableSelf()

    /**
     * J27: the product page shows its picture pager, title, price, the shop's running promotions, its size chart row
     * and the recommendation block; choosing SKU "S" in the spec dialog puts one in the cart.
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
        page.window.decorView.find("Choose a spec")!!.clickableSelf().performClick()
        assertTrue(idleUntil { page.supportFragmentManager.fragments.any { it is ProductSKUDialogFragment } })
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<ProductSKUDialogFragment>().single()
        dialog.requireView().find("S")!!.performClick()
        val inCart = {
            server.store.getAsJsonObject("carts")?.entrySet()?.flatMap { it.value.asJsonArray.map { l -> l.asJsonObject } }.orEmpty()
        }
        assertTrue(idleUntil { inCart().any { it["saleProductSKUId"].asInt == 20051 && it["qty"].asInt == 1 } })
        assertEquals(1, inCart().size)
    }

    /**
     * J27 rule: a sale page with no stock is sold out and offers a back-in-stock alert; the member's alert is kept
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
    }

    /** J27: the share icon shares the page's title and its shop link, and the spinner goes away. */
    @Test
    fun shareIconSharesTitleAndLink() {
        val page = open(2005)
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee") })
        page.findViewById<Toolbar>(R.id.product_toolbar).menu.performIdentifierAction(R.id.menu_product_share, 0)
        assertTrue(idleUntil { shadowOf(page).peekNextStartedActivity() != null })
        val shared = shadowOf(page).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Cotton Tee\nhttps://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/salepage/2005", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(View.GONE, page.findViewById<View>(R.id.product_progressbar).visibility)
    }
}
