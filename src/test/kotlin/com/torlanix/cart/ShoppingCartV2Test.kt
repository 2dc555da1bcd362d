package com.torlanix.cart

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.torlanix.launchMain
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.module.shoppingcart.v2.ShoppingCartV2Activity
import com.torlanix.server
import com.torlanix.web.compactjsi.CommonJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShoppingCartV2Test {
    /** Opens the cart the way the cart button does, with the shop's web cart (V2) turned on in its remote config. */
    private fun openWebCart(): Pair<ShoppingCartV2Activity, WebView> {
        server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("remoteconfig")
            .addProperty(ShoppingCartWebViewPrefs.KEY_CART_V2_ENABLED, true)
        val from = launchMain()
        ShoppingCartNavigator(from).open()
        val cart = Robolectric.buildActivity(ShoppingCartV2Activity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        var web: WebView? = null
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertTrue(idleUntil { find(cart.window.decorView)?.also { web = it }?.let { shadowOf(it).lastLoadedUrl } != null })
        return cart to web!!
    }

    private fun WebView.click(url: String): Boolean = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * The web cart loads the shop's cart page (from the settings' web host), secured from capture;
     * the page's bridge answers its app version; a LINE Pay link goes to LINE, not into the web view.
     */
    @Test
    fun webCartLoadsCartPageAndHandsLinePayToLine() {
        val (cart, web) = openWebCart()
        assertEquals("https://${NyConfigV2.getWebHost()}/V2/ShoppingCart/Index?shopId=1", shadowOf(web).lastLoadedUrl)
        cart.onWindowFocusChanged(true)
        assertTrue(cart.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        val bridge = shadowOf(web).getJavascriptInterface("android") as CommonJsInterface
        assertTrue(bridge.triggerApp("""{"eventType":"getAppVersion"}""")!!.contains("\"appVersion\":\"1.0.0\""))
        assertTrue(web.click("line://pay/payment/T123"))
        val line = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, line.action)
        assertEquals("line://pay/payment/T123", line.dataString)
        // An ordinary shop page stays in the web view.
        assertTrue(!web.click("https://${NyConfigV2.getWebHost()}/V2/ShoppingCart/Index?shopId=1&step=2"))
    }

    /** A pay app's intent link opens what a browser may: its named component and selector are dropped. */
    @Test
    fun intentLinkOpensNoNamedComponent() {
        val (cart, web) = openWebCart()
        assertTrue(web.click("intent://pay/payment/T123#Intent;scheme=line;component=jp.naver.line.android/.Hidden;SEL;component=com.other/.Hidden;end"))
        val line = shadowOf(cart).nextStartedActivity
        assertEquals("line://pay/payment/T123", line.dataString)
        assertEquals(null, line.component)
        assertEquals(null, line.selector)
        assertTrue(line.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    /** Without the LINE app, its link opens LINE's store page instead. */
    @Test
    fun linePayWithoutLineOpensItsStorePage() {
        val (cart, web) = openWebCart()
        shadowOf(cart.application).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"))
        shadowOf(cart.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        assertTrue(web.click("line://pay/payment/T123"))
        assertEquals(store.dataString, shadowOf(cart).nextStartedActivity.dataString)
    }

    /** Back on a cart page with history asks the page first (BackPressedResult): the page's own back wins, else the web view goes back. */
    @Test
    fun backAsksThePageFirst() {
        val (cart, web) = openWebCart()
        val page = shadowOf(web).apply { setCanGoBack(true) }
        fun back(answer: String) {
            cart.onBackPressedDispatcher.onBackPressed()
            assertTrue(idleUntil { page.lastEvaluatedJavascript?.contains("onAppBackPressed") == true })
            page.lastEvaluatedJavascriptCallback.onReceiveValue(answer)
        }
        back("""{"shouldOverride":true}""")
        assertEquals(0, page.goBackInvocations)
        back("null")
        assertEquals(1, page.goBackInvocations)
    }
}
