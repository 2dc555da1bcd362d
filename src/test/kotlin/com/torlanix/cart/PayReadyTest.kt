package com.torlanix.cart

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.logIn
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.ShoppingCartActivity
import com.torlanix.module.shoppingcart.ui.payready.PayReadySharedPrefs
import com.torlanix.module.shoppingcart.ui.payready.TaiwanPayReadyFragment
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.cartRoutes
import com.torlanix.web.jsInterface.PaymentJsInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The pay-ready page that checkout opens. */
@RunWith(RobolectricTestRunner::class)
class PayReadyTest {
    @Before
    fun start() {
        server.cartRoutes()
        server.store.remove("orders") // the seed's order too: the order placed here is the only one
        logIn()
        server.store.add("carts", JsonParser.parseString("""{"1001":[{"salePageId":2001,"saleProductSKUId":2001,"qty":1}]}"""))
    }

    @After
    fun clear() {
        server.store.remove("carts")
        server.store.remove("orders")
    }

    /** Checking out loads the order's pay page with the "android" interface; the page reporting the paid order on its finish page records the purchase. */
    @Test
    fun checkoutOpensThePayPageAndThePageRecordsThePurchase() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ShoppingCartActivity::class.java)
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java, intent).setup().get()
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(idleUntil { idle(); screenTexts(cart).any { it.contains("Linen Shirt") } })
        cart.findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        fun click(text: String) = ArrayList<View>().also { cart.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first().performClick()
        assertTrue(idleUntil { idle(); screenTexts(cart).contains("Credit card") })
        click("Credit card")
        assertTrue(idleUntil { idle(); ArrayList<View>().also { cart.window.decorView.findViewsWithText(it, "Check out", View.FIND_VIEWS_WITH_TEXT) }.first().isEnabled })
        click("Check out")
        var page: TaiwanPayReadyFragment? = null
        assertTrue(idleUntil { idle(); page = cart.supportFragmentManager.fragments.filterIsInstance<TaiwanPayReadyFragment>().firstOrNull(); page?.activeWebView != null })
        val order = server.store.getAsJsonArray("orders")[0].asJsonObject["tradesOrderCode"].asString
        val web = page!!.activeWebView!!
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("https://${NyConfigV2.getWebHost()}/V2/Pay/Ready?tradesOrderCode=$order"))
        val android = shadowOf(web).getJavascriptInterface("android") as PaymentJsInterface
        // The page's pay button hands a pay type the app cannot pay in: it says so, by the shop's title of it.
        android.onClickPaymentButton("{}", "LinePay")
        assertTrue(idleUntil { idle(); org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "LINE Pay cannot be paid in the app. Please choose another payment method." })
        // The page goes on to its finish page and calls the app.
        web.loadUrl("https://${NyConfigV2.getWebHost()}/V2/Pay/Finish")
        android.sendPurchaseEvent(order)
        assertTrue(idleUntil { PayReadySharedPrefs(cart).getTransactionId() == order })
        // Reported again (a reload of the finish page), the order is recorded once.
        android.sendPurchaseEvent(order)
        idle()
        assertEquals(1, ShadowLog.getLogsForTag("AppProxyLogger").count { it.msg.endsWith("purchase $order pattern=JsInterface") })
    }
}
