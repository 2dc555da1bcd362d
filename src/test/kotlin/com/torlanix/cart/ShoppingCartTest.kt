package com.torlanix.cart

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.base.utils.navigator.argument.provider.ShoppingCartWebArgumentProvider
import com.torlanix.core.model.shoppingcart.v4.DeliveryType
import com.torlanix.module.shoppingcart.ui.ShoppingCartProductPlusWebActivity
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.ShippingFeeProcessor
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.ShippingFeeProcessor.isFreeShipping
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.SummaryLayout
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.cartRoutes
import com.torlanix.idleUntil
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.ShoppingCartStoreListFragment
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.StoreListType
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {
    @Before
    fun startServer() {
        server.cartRoutes()
    }

    @After
    fun emptyCart() {
        server.store.remove("carts")
    }

    /**
     * The checkout summary shows the cart the server computes from the cart store: a subtotal
     * over the free-shipping line ships free, and after a quantity change the fee, the hint and the shipping discount show.
     */
    @Test
    fun summaryShowsServerComputedCartAndQtyChange() {
        // The guest cart as the product page's add-to-cart leaves it: Linen Shirt 890 x1, Ceramic Mug 320 x2.
        server.store.add("carts", JsonParser.parseString(
            """{"guest":[{"salePageId":2001,"saleProductSKUId":2001,"qty":1},{"salePageId":2004,"saleProductSKUId":2004,"qty":2}]}""",
        ))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val summary = SummaryLayout(context)
        fun text(id: Int) = summary.findViewById<TextView>(id).text.toString()
        val cart = runBlocking { NyShoppingCartApiClient.getShoppingCart(1) }
        summary.setup(cart.shoppingCartData!!)
        // 890 + 2 x 320 = 1530: past 1000, so free shipping and the "spend 1000, save 100" promotion.
        assertTrue(text(R.id.shipping_delivery_summary_totalprice).endsWith("1,530"))
        assertEquals("Free shipping", text(R.id.shipping_delivery_summary_shipping_fee_normal))
        assertTrue(text(R.id.shipping_summary_shipping_totalpayment).endsWith("1,430"))
        // The mug line is removed: 890 is under the line, so the fee (60) and the buy-more hint show; a running
        // promotion's shipping rule (spend 500, NT$20 off the fee) shows as the shipping discount.
        val promotions = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions")
        val shippingPromotion = JsonParser.parseString(
            """{"promotionId":399,"name":"Spend ${'$'}500, NT${'$'}20 off shipping","userScope":"All","start":0,"end":4102444800000,"rules":[{"threshold":500,"shippingDiscount":20}]}""",
        )
        promotions.add(shippingPromotion)
        val changed = try { runBlocking { NyShoppingCartApiClient.updateQty(1, 2004, 2004, 0) } } finally { promotions.remove(shippingPromotion) }
        summary.setup(changed.shoppingCartData!!)
        assertTrue(text(R.id.shipping_delivery_summary_shipping_fee_normal).endsWith("60"))
        assertTrue(text(R.id.shipping_delivery_summary_shipping_fee_normal_buy_more).contains("1,000 for free shipping"))
        assertEquals("NT\$-20", text(R.id.shipping_delivery_summary_discount))
        assertTrue(text(R.id.shipping_summary_shipping_totalpayment).endsWith("930"))
        assertEquals("Items: 1", text(R.id.shipping_summary_total_qty))
    }

    /** The cart's HTML viewer shows the HTML of its Intent (with the app's font), under its own title. */
    @Test
    fun htmlViewerShowsTheGivenHtml() {
        val html = "<p>Care: hand wash only</p>"
        val activity = Robolectric.buildActivity(
            ShoppingCartProductPlusWebActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), ShoppingCartProductPlusWebActivity::class.java)
                .putExtra(ShoppingCartWebArgumentProvider.CONTENT, html),
        ).setup().get()
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.id_web_content)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.endsWith(html) && loaded.data.contains("font-family"))
        assertTrue(screenTexts(activity).contains("Product details"))
    }

    private fun delivery(feeType: String, reached: Boolean = false, coupon: Int = 0, total: Int = 60) =
        DeliveryType(feeType, reached, BigDecimal(coupon), BigDecimal(total))

    /** The free-shipping rule: free type, an over-price type past its threshold, or no fee; never with a shipping coupon. */
    @Test
    fun freeShippingRule() {
        assertTrue(with(ShippingFeeProcessor) { delivery("Free").isFreeShipping() })
        assertTrue(with(ShippingFeeProcessor) { delivery("OverPrice", reached = true).isFreeShipping() })
        assertFalse(with(ShippingFeeProcessor) { delivery("OverPrice", reached = false).isFreeShipping() })
        assertTrue(with(ShippingFeeProcessor) { delivery("Fixed", total = 0).isFreeShipping() })
        assertFalse(with(ShippingFeeProcessor) { delivery("Free", coupon = 60).isFreeShipping() })
    }

    /** A fee above zero is a price; zero or less is the free-shipping text. */
    @Test
    fun shippingFeeText() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("Free shipping", ShippingFeeProcessor.formatShippingFee(context, BigDecimal.ZERO).toString())
        assertTrue(ShippingFeeProcessor.formatShippingFee(context, BigDecimal(1060)).toString().endsWith("1,060"))
    }

    /** The pickup store list shows the shop's stores from the server, 50 a page; scrolling on loads the rest. */
    @Test
    fun pickupStoreListLoadsInPagesOf50() {
        val shop = server.store.getAsJsonObject("shops").getAsJsonObject("1")
        val seeded = shop.getAsJsonArray("stores")
        // 55 stores: the 3 of the seed and 52 more.
        shop.add("stores", seeded.deepCopy().apply {
            repeat(52) { i -> add(seeded[0].deepCopy().asJsonObject.apply { addProperty("id", 400 + i); addProperty("name", "Branch ${i + 1}") }) }
        })
        try {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = ShoppingCartStoreListFragment.newInstance(StoreListType.All)
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val list = host.findViewById<RecyclerView>(R.id.shoppingcart_storelist_recyclerview)
            assertTrue(idleUntil { list.adapter!!.itemCount == 50 })
            assertTrue(screenTexts(host).containsAll(listOf("Taipei Main Store", "7 Xinyi Road, Taipei", "02-27201234  10:00-21:00")))
            fragment.onLoadMore()
            assertTrue(idleUntil { list.adapter!!.itemCount == 55 })
        } finally {
            shop.add("stores", seeded)
        }
    }
}
