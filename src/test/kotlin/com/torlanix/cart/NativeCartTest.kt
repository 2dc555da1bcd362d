package com.torlanix.cart

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.idleUntil
import com.torlanix.logIn
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.ShoppingCartActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.cartRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.time.Duration

/** The native cart with its items and checkout, opened the way the product page's cart button opens it. */
@RunWith(RobolectricTestRunner::class)
class NativeCartTest {
    @Before
    fun start() {
        server.cartRoutes()
        server.store.remove("orders") // the seed's order too: the order placed here is the only one
        logIn()
        // Member 1001's cart: Linen Shirt 890 x1, Ceramic Mug 320 x2.
        server.store.add("carts", JsonParser.parseString(
            """{"1001":[{"salePageId":2001,"saleProductSKUId":2001,"qty":1},{"salePageId":2004,"saleProductSKUId":2004,"qty":2}]}""",
        ))
    }

    @After
    fun clear() {
        server.store.remove("carts")
        server.store.remove("orders")
        server.store.getAsJsonObject("shops").getAsJsonObject("1").remove("sendToCartCodes")
        server.store.getAsJsonObject("members").getAsJsonObject("1001").remove("isPhantom")
        listOf(2001, 2004).forEach { salePage(it).remove("stock") }
        server.store.getAsJsonObject("members").getAsJsonObject("1001").remove("coupons")
        server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions").removeAll { it.asJsonObject["promotionId"].asInt == 399 }
    }

    private fun openCart(): ShoppingCartActivity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ShoppingCartNavigator(app).open()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(ShoppingCartActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ShoppingCartActivity::class.java, intent).setup().get()
    }

    /** Lets frames run too (the list binds its rows on layout). */
    private fun ShoppingCartActivity.waitFor(text: String) = assertTrue("no \"$text\" in ${screenTexts(this)}", idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        screenTexts(this).any { it.contains(text) }
    })

    /** The lines, their quantities and the server's totals (1530 - 100 promotion, free shipping = 1430). */
    @Test
    fun cartShowsLinesQuantitiesAndTotals() {
        val cart = openCart()
        cart.waitFor("Linen Shirt")
        val texts = screenTexts(cart)
        assertTrue(texts.toString(), texts.any { it.contains("Ceramic Mug") })
        assertTrue(texts.toString(), "2" in texts && "1" in texts)
        cart.waitFor("Discount NT\$100 · Shipping NT\$0 · Total NT\$1,430")
    }

    private fun salePage(id: Int) = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("salePages")
        .map { it.asJsonObject }.first { it["salePageId"].asInt == id }

    /** "+" on the shirt asks the server; its recomputed cart (2 x 890 + 2 x 320 - 100) shows; past the stock (2) the server's refusal shows. */
    @Test
    fun plusChangesQuantityOnTheServer() {
        salePage(2001).addProperty("stock", 2)
        val cart = openCart()
        cart.waitFor("Linen Shirt")
        cart.plus(0)
        cart.waitFor("Total NT\$2,320")
        val line = server.store.getAsJsonObject("carts").getAsJsonArray("1001")[0].asJsonObject
        assertEquals(2, line["qty"].asInt)
        cart.plus(0)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Only 2 left" })
        assertEquals(2, line["qty"].asInt)
    }

    /** The e-coupon row lists the member's coupons the cart can use (not one under its minimum spend or past its end); the one chosen comes off the total (1430 - 100), and stays after "+" (2320 - 100). */
    @Test
    fun chosenCouponComesOffTheTotal() {
        server.store.getAsJsonObject("members").getAsJsonObject("1001").add("coupons", JsonParser.parseString(
            """[{"memberCouponId":1001001,"name":"NT${'$'}100 off clothing and bags","discountTypeDef":"Price","discountPrice":100,"minSpend":800,"isOnline":true,"salePageIds":[2001]},
               {"memberCouponId":1001002,"name":"NT${'$'}50 off any order","discountTypeDef":"Price","discountPrice":50,"minSpend":5000,"isOnline":true},
               {"memberCouponId":1001003,"name":"NT${'$'}80 off, expired","discountTypeDef":"Price","discountPrice":80,"minSpend":0,"isOnline":true,"useEndDate":1000}]""",
        ))
        val cart = openCart()
        cart.waitFor("Linen Shirt")
        cart.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.shoppingcart_recycler_view).scrollToPosition(3)
        cart.waitFor("Use an e-coupon")
        cart.click("Use an e-coupon")
        cart.waitFor("NT\$100 off clothing and bags (NT\$100 off)")
        assertFalse(screenTexts(cart).any { it.contains("NT\$50 off any order") || it.contains("expired") })
        cart.click("NT\$100 off clothing and bags")
        cart.waitFor("Discount NT\$200 · Shipping NT\$0 · Total NT\$1,330")
        cart.plus(0)
        cart.waitFor("Discount NT\$200 · Shipping NT\$0 · Total NT\$2,220")
    }

    /** The gift row, the last of [rows] (a new cart page's list may not be there yet). */
    private fun ShoppingCartActivity.giftRow(text: String, rows: Int = 5) {
        assertTrue(idleUntil { findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.shoppingcart_recycler_view)?.adapter?.itemCount == rows })
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.shoppingcart_recycler_view).scrollToPosition(rows - 1)
        waitFor(text)
    }

    /** Next step, past the reminder of the reached gift promotion (its gift not chosen) when the cart reaches it. */
    private fun ShoppingCartActivity.nextStep(giftReminder: Boolean) {
        findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        if (!giftReminder) return
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Promotions with a gift") == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    }

    private fun ShoppingCartActivity.plus(row: Int) {
        val list = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.shoppingcart_recycler_view)
        list.scrollToPosition(row)
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); list.findViewHolderForAdapterPosition(row) != null })
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<Button>(R.id.shoppingcart_item_plus).performClick()
    }

    /**
     * 1530 reaches the 1500 gift promotion: next step first reminds of its gift; its row opens the gift selector,
     * and the gift chosen stays after "+" and goes with the order; the next cart starts without it.
     */
    @Test
    fun chosenGiftGoesWithTheOrder() {
        val cart = openCart()
        cart.giftRow("Choose a gift: Free tote bag in the north")
        cart.findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Promotions with a gift still to choose: 1. Check out without it?" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        cart.giftRow("Choose a gift: Free tote bag in the north")
        cart.click("Choose a gift")
        cart.waitFor("tote bag")
        cart.click("tote bag")
        cart.giftRow("Free tote bag in the north: tote bag")
        cart.plus(1)
        cart.waitFor("Total NT\$1,750")
        cart.giftRow("Free tote bag in the north: tote bag")
        cart.findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        cart.waitFor("Credit card")
        cart.click("Credit card")
        assertTrue(idleUntil { findCheckout(cart).isEnabled })
        cart.click("Check out")
        cart.orderPlaced()
        assertEquals("tote bag", server.store.getAsJsonArray("orders")[0].asJsonObject.getAsJsonArray("gifts")[0].asJsonObject["gift"].asString)
        server.store.getAsJsonObject("carts").add("1001", JsonParser.parseString("""[{"salePageId":2001,"saleProductSKUId":2001,"qty":2}]"""))
        openCart().giftRow("Choose a gift: Free tote bag in the north", rows = 4)
    }

    /** A line's Delete offers to move it to the favourites (it leaves the cart); the last one deleted leaves the cart empty. */
    @Test
    fun deleteMovesALineToFavouritesOrRemovesIt() {
        val cart = openCart()
        cart.waitFor("Linen Shirt")
        fun delete(choice: Int) {
            cart.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.shoppingcart_recycler_view).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<Button>(R.id.shoppingcart_item_cancel).performClick()
            assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, choice.toLong())
        }
        delete(1)
        assertTrue(idleUntil { server.store.getAsJsonObject("carts").getAsJsonArray("1001").size() == 1 })
        assertTrue(idleUntil { com.torlanix.base.helper.FavoriteHelper(cart).isFavorite(2001) })
        cart.waitFor("Total NT\$700")
        delete(0)
        assertTrue(idleUntil { cart.findViewById<android.view.View>(R.id.shoppingcart_empty_view).visibility == android.view.View.VISIBLE })
        assertEquals(0, server.store.getAsJsonObject("carts").getAsJsonArray("1001").size())
    }

    /** Next step with a sold-out line asks to remove it; continuing removes it on the server and goes on to checkout. */
    @Test
    fun soldOutLineLeavesBeforeCheckout() {
        salePage(2004).addProperty("stock", 0)
        val cart = openCart()
        cart.waitFor("Ceramic Mug")
        cart.findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() != null })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sold-out items to remove: 1", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        cart.waitFor("LINE Pay")
        assertEquals(listOf(2001), server.store.getAsJsonObject("carts").getAsJsonArray("1001").map { it.asJsonObject["salePageId"].asInt })
    }

    private fun ShoppingCartActivity.click(text: String) {
        val found = ArrayList<android.view.View>()
        window.decorView.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
    }

    /**
     * A free-shipping e-coupon takes off the fee a running promotion's shipping discount leaves (60 - 25); next step checks the member's
     * e-coupons (an expired one is dropped) and opens checkout with the shop's shipping and pay types, the summary's rows titled and the
     * total for the cart's area; without a pay type the server refuses (its message goes with the next choice) and Check out works
     * again; store pickup (its stores listed under their title, then checkout's again) drops the fee, and the order takes the choices.
     */
    @Test
    fun nextStepChecksOutWithTheChosenShippingAndPayType() {
        // Only the mugs (2 x 320 = 640): under the free-shipping line, so home delivery costs 60.
        server.store.getAsJsonObject("carts").getAsJsonArray("1001").remove(0)
        // A coupon past its use: the e-coupon check before checkout drops it. A free-shipping one takes the fee off.
        server.store.getAsJsonObject("members").getAsJsonObject("1001").add("coupons", JsonParser.parseString(
            """[{"memberCouponId":1001001,"useEndDate":1000},{"memberCouponId":1001004,"name":"Free shipping","discountTypeDef":"FreeShipping","isOnline":true}]""",
        ))
        server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions").add(JsonParser.parseString(
            """{"promotionId":399,"name":"NT${'$'}25 off shipping","userScope":"All","start":0,"end":4102444800000,"rules":[{"threshold":500,"shippingDiscount":25}]}""",
        ))
        val cart = openCart()
        cart.waitFor("Spend \$360 more for: Spend \$1000, save \$100")
        cart.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.shoppingcart_recycler_view).scrollToPosition(2)
        cart.waitFor("Use an e-coupon")
        cart.click("Use an e-coupon")
        cart.waitFor("Free shipping (NT\$35 off)")
        cart.click("Free shipping (NT\$35 off)")
        cart.waitFor("Total NT\$640")
        cart.findViewById<Button>(R.id.shoppingcart_next_step_button).performClick()
        cart.waitFor("LINE Pay")
        assertEquals(1, server.store.getAsJsonObject("members").getAsJsonObject("1001").getAsJsonArray("coupons").size())
        assertTrue(screenTexts(cart).containsAll(listOf("Home delivery", "Store pickup", "Credit card", "Room-temperature shipping fee", "NT\$60", "Total for Taipei: NT\$640")))
        listOf(listOf("Shipping discount", "NT\$-25", "Shipping coupon", "NT\$-35"), listOf("Subtotal", "NT\$640", "Total", "NT\$640"))
            .forEach { assertTrue(screenTexts(cart).toString(), java.util.Collections.indexOfSubList(screenTexts(cart), it) >= 0) }
        // The buy-more hint stands on its own line, below the fee.
        val fee = cart.findViewById<TextView>(R.id.shipping_delivery_summary_shipping_fee_normal)
        val hint = cart.findViewById<TextView>(R.id.shipping_delivery_summary_shipping_fee_normal_buy_more)
        fun top(v: TextView) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        assertEquals("Spend NT\$1,000 for free shipping", hint.text.toString())
        assertTrue(idleUntil { fee.height > 0 && top(hint) >= top(fee) + fee.height })
        // The page scrolls: with six pay types "Check out" lies below the screen.
        assertTrue(generateSequence(findCheckout(cart).parent) { it.parent }.any { it is android.widget.ScrollView })
        cart.click("Check out")
        cart.waitFor("Please choose a pay type")
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(idleUntil { findCheckout(cart).isEnabled })
        cart.click("Store pickup")
        cart.waitFor("Pickup stores")
        assertTrue(idleUntil { "NT\$640" in screenTexts(cart) && "Free shipping" in screenTexts(cart) && "Please choose a pay type" !in screenTexts(cart) })
        cart.click("Pickup stores")
        cart.waitFor("Taipei Main Store")
        val title = { (cart.supportActionBar!!.customView as TextView).text.toString() }
        assertEquals("Pickup stores", title())
        cart.onBackPressedDispatcher.onBackPressed()
        cart.waitFor("LINE Pay")
        // Back on checkout, the bar reads the cart's title again.
        assertEquals("Shopping cart", title())
        cart.click("LINE Pay")
        assertTrue(idleUntil { findCheckout(cart).isEnabled })
        cart.click("Check out")
        cart.orderPlaced()
        val order = server.store.getAsJsonArray("orders")[0].asJsonObject
        assertEquals(listOf("LinePay", "RetailStorePickup", "640"), listOf("payType", "shippingProfileTypeDef", "totalPayment").map { order[it].asString })
        assertEquals(0, server.store.getAsJsonObject("carts").getAsJsonArray("1001").size())
    }

    /**
     * Home delivery's refrigerated type (NT\$150) and LINE Pay's pay promotion (5% of 640) go with Calculate and the order: 640 + 150 - 32.
     * A checkout left with it chosen leaves the next cart page at room-temperature home delivery, as its coupon list and checkout price it.
     */
    @Test
    fun checkoutTakesTheChosenDeliveryTypeAndPayPromotion() {
        server.store.getAsJsonObject("carts").getAsJsonArray("1001").remove(0)
        openCart().apply {
            waitFor("Ceramic Mug"); nextStep(giftReminder = false); waitFor("Refrigerated shipping fee NT\$150")
            click("Refrigerated shipping fee NT\$150"); waitFor("NT\$790"); onBackPressedDispatcher.onBackPressed()
        }
        val cart = openCart()
        cart.waitFor("Shipping NT\$60 · Total NT\$700")
        cart.nextStep(giftReminder = false)
        cart.waitFor("Refrigerated shipping fee NT\$150")
        cart.click("Refrigerated shipping fee NT\$150")
        cart.waitFor("NT\$790")
        cart.click("LINE Pay")
        cart.waitFor("5% back with LINE Pay")
        cart.click("5% back with LINE Pay")
        cart.waitFor("NT\$758")
        assertTrue(screenTexts(cart).containsAll(listOf("Refrigerated shipping fee", "NT\$150", "Pay promotion", "NT\$-32")))
        assertTrue(idleUntil { findCheckout(cart).isEnabled })
        cart.click("Check out")
        cart.orderPlaced()
        assertEquals("758", server.store.getAsJsonArray("orders")[0].asJsonObject["totalPayment"].asString)
    }

    /**
     * Eight mugs (6.4 kg) are too heavy for store pickup (up to 5 kg): the page says so, and its weight line opens
     * the type's limits; Google Pay needs its SDK ready and JKO Pay its app (its store page is offered) before the order goes to the
     * server; home delivery takes the cart.
     */
    @Test
    fun overweightPickupAndMissingPaymentAppStopTheOrder() {
        server.store.getAsJsonObject("carts").getAsJsonArray("1001").apply { remove(0); get(0).asJsonObject.addProperty("qty", 8) }
        // The shop's main config as the launch saves it: JKO Pay's app package.
        com.torlanix.core.global.config.NyConfigV2.saveMainConfig(server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config")["main"].toString())
        val cart = openCart()
        cart.waitFor("Ceramic Mug")
        cart.nextStep(giftReminder = true)
        cart.waitFor("Ships to Taipei, total weight 6.4 kg")
        cart.click("Store pickup")
        fun message() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        assertTrue(idleUntil { message() == "The cart is too heavy for this shipping type: please choose another." })
        ShadowDialog.getLatestDialog().dismiss()
        cart.click("Ships to Taipei")
        val limits = Robolectric.buildActivity(com.torlanix.web.WebViewContentActivity::class.java, shadowOf(cart).nextStartedActivity).setup().get()
        assertTrue(idleUntil {
            shadowOf(limits.findViewById<android.webkit.WebView>(com.torlanix.R.id.webview_wv)).lastLoadedUrl.orEmpty()
                .contains("/v2/ShippingArea/ShopShippingWeightProfile?shopId=1&shopShippingTypeId=2&isOversea=false")
        })
        limits.finish()
        cart.click("Home delivery")
        // Google Pay asks its SDK first: the stand-in's is never ready, so nothing is ordered.
        cart.click("Google Pay")
        assertTrue(idleUntil { findCheckout(cart).isEnabled && message() == null })
        cart.click("Check out")
        assertTrue(idleUntil { message() == "Google Pay is not available" })
        ShadowDialog.getLatestDialog().dismiss()
        cart.click("JKO Pay")
        assertTrue(idleUntil { findCheckout(cart).isEnabled && message() == null })
        cart.click("Check out")
        assertTrue(idleUntil { message() == "JKO Pay is not installed" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { shadowOf(cart).nextStartedActivity?.dataString == "market://details?id=com.jkos.app" })
        @Suppress("DEPRECATION")
        shadowOf(cart.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.jkos.app"; applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = packageName }
        })
        cart.click("Check out")
        cart.orderPlaced()
        val order = server.store.getAsJsonArray("orders")[0].asJsonObject
        assertEquals(listOf("JKOPay", "Home"), listOf("payType", "shippingProfileTypeDef").map { order[it].asString })
    }

    /** With home delivery only, 30 mugs (24 kg, over its 20 kg) can't ship at all: the dialog goes back to the cart. */
    @Test
    fun cartTooHeavyForEveryTypeGoesBackToTheCart() {
        val shipping = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("cartShipping")
        val pickup = shipping.remove("pickup")
        try {
            server.store.getAsJsonObject("carts").getAsJsonArray("1001").apply { remove(0); get(0).asJsonObject.addProperty("qty", 30) }
            val cart = openCart()
            cart.waitFor("Ceramic Mug")
            cart.nextStep(giftReminder = true)
            assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.text == "Back to cart" })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            cart.waitFor("Ceramic Mug")
        } finally {
            shipping.add("pickup", pickup)
        }
    }

    /** The order is placed and the app has its answer (the pay page opens once the choices are cleared), so no choice is left to the next test. */
    private fun ShoppingCartActivity.orderPlaced() = assertTrue(idleUntil {
        server.store.getAsJsonArray("orders")?.size() == 1 && supportFragmentManager.fragments.any { it is com.torlanix.module.shoppingcart.ui.payready.TaiwanPayReadyFragment }
    })

    private fun findCheckout(cart: ShoppingCartActivity): android.view.View {
        val found = ArrayList<android.view.View>()
        cart.window.decorView.findViewsWithText(found, "Check out", android.view.View.FIND_VIEWS_WITH_TEXT)
        return found.first()
    }

    /** A send-to-cart link's lines join the cart before it shows (890 + 3 x 320 - 100 = 1750). */
    @Test
    fun sendToCartCodeAddsItsLines() {
        server.store.getAsJsonObject("shops").getAsJsonObject("1").add("sendToCartCodes",
            JsonParser.parseString("""{"SC1":[{"salePageId":2004,"saleProductSKUId":2004,"qty":1}]}"""))
        val intent = Intent(ApplicationProvider.getApplicationContext(), ShoppingCartActivity::class.java).putExtra("sendToCartCode", "SC1")
        Robolectric.buildActivity(ShoppingCartActivity::class.java, intent).setup().get().waitFor("Total NT\$1,750")
    }

    /** A guest opening the cart is sent to login; back logged in, the cart loads. */
    @Test
    fun guestSentToLoginSeesTheCartOnReturn() {
        com.torlanix.core.shared.preferences.TorlaNixCookieStore.save("AUTH", "")
        val app = ApplicationProvider.getApplicationContext<Application>()
        ShoppingCartNavigator(app).open()
        val controller = Robolectric.buildActivity(ShoppingCartActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertTrue(idleUntil { shadowOf(controller.get()).nextStartedActivity?.component?.className == "com.torlanix.module.login.LoginMainActivity" })
        logIn()
        controller.pause().stop().restart().start().resume().get().waitFor("Linen Shirt")
    }

    /** A member the server lists as a phantom member is logged out when the cart opens. */
    @Test
    fun phantomMemberIsLoggedOut() {
        server.store.getAsJsonObject("members").getAsJsonObject("1001").addProperty("isPhantom", true)
        openCart()
        assertTrue(idleUntil { !LoginStatusHelper.isLoggedIn() })
    }
}
