package com.torlanix.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.base.router.LoginInterceptor
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.ShopCustomerServiceFragmentEntryObj
import com.torlanix.routeargs.argsgen.toWebActivity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.idleUntil
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.logIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebContainerTest {
    private val host get() = server.let { com.torlanix.core.global.config.NyConfigV2.getWebHost() }

    private lateinit var container: WebViewContentActivity

    /** Starts the container from the Intent the app builds and returns the URL its web view loaded. */
    private fun open(navigate: (Activity) -> Unit): String {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        navigate(from)
        val intent: Intent = shadowOf(from).nextStartedActivity
        container = Robolectric.buildActivity(WebViewContentActivity::class.java, intent).setup().get()
        var url: String? = null
        idleUntil { shadowOf(container.findViewById<WebView>(R.id.webview_wv)).lastLoadedUrl?.also { url = it } != null }
        return url!!
    }

    /** A touch that came through another app's overlay, on the container's page, warns of the overlay. */
    private fun obscuredTouchWarns(): Boolean {
        container.onWindowFocusChanged(true)
        val pointer = MotionEvent.PointerProperties().apply { id = 0 }
        val at = MotionEvent.PointerCoords().apply { x = 1f; y = 1f }
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, arrayOf(pointer), arrayOf(at), 0, 0, 1f, 1f, 0, 0, 0, MotionEvent.FLAG_WINDOW_IS_OBSCURED))
        return ShadowToast.getTextOfLatestToast() == container.getString(R.string.overlay_detected_warning)
    }

    /** A shop link opened with ActivityNavUtils.openWebView loads in the app's layout with the shop id; the page's title shows on the bar. */
    @Test
    fun genericContainerLoadsTheShopPage() {
        val url = open { ActivityNavUtils.openWebView(it, "https://$host/V2/Shop/Introduce?t=2") }
        assertEquals("https://$host/V2/Shop/Introduce?t=2&shopId=1&layout=app", url)
        assertFalse(obscuredTouchWarns())
        val web = container.findViewById<WebView>(R.id.webview_wv)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "About the shop")
        assertTrue(screenTexts(container).toString(), "About the shop" in screenTexts(container))
    }

    @After
    fun logOut() {
        TorlaNixCookieStore.clear()
        NyConfigV2.setEnableStampPoint(false)
    }

    /** The shop's question-list link opens the question form on tab 0 with the shop id (for a logged-in member). */
    @Test
    fun questionListLinkOpensQuestionForm() {
        logIn()
        val url = open { ActivityNavUtils.navigateToUrl(it, "https://$host/ref/1/questionlist") }
        assertTrue(url, url.startsWith("https://$host/Question/QuestionInsert/0?&sId=1&shopId=1&tab=0"))
    }

    /**
     * The stamp-point relay link opens the stamp-point list while the shop has stamp points on; off, the link's own page.
     * On such a member page (secured), touches are checked for overlays; not on other pages.
     */
    @Test
    fun stampPointRelayOpensStampPointPage() {
        logIn()
        val relay = "https://$host/V2/VipMember/StampPointRelay?shopId=1"
        NyConfigV2.setEnableStampPoint(true)
        assertEquals("https://$host/V2/VipMember/StampPoint?shopId=1&to=list", open { ActivityNavUtils.navigateToUrl(it, relay) }.substringBefore("&layout"))
        assertTrue(obscuredTouchWarns())
        NyConfigV2.setEnableStampPoint(false)
        assertTrue(open { ActivityNavUtils.navigateToUrl(it, relay) }.startsWith(relay))
    }

    /**
     * The customer service entry (the login's SMS-limit dialog opens it so) is the shop's introduction page under
     * its own title, which the page's title leaves in place.
     */
    @Test
    fun customerServicePage() {
        val url = open { NyRouteDestinations.toWebActivity(WebActivityArgs(ShopCustomerServiceFragmentEntryObj.key)).navigate(it) }
        assertTrue(url, url.startsWith("https://$host/shop/introduce/1?t=3"))
        val web = container.findViewById<WebView>(R.id.webview_wv)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Shop introduction")
        assertTrue(screenTexts(container).toString(), "Customer service" in screenTexts(container))
    }

    /** A fragment route with the container id, opened from the container, goes into it instead of starting the container again. */
    @Test
    fun fragmentRouteOpensInTheContainer() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewContentActivity::class.java)
            .putExtra("targetName", "com.torlanix.web.WebViewWithControlsFragment")
        val container = Robolectric.buildActivity(WebViewContentActivity::class.java, intent).setup().get()
        RouteMeta("q", RouteType.FRAGMENT, "com.torlanix.web.QuestionInsertFragment", R.id.content_frame).navigate(container)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(container).nextStartedActivity)
        assertTrue(container.supportFragmentManager.findFragmentById(R.id.content_frame) is QuestionInsertFragment)
    }

    /** While logged out, a page that needs a login, opened by its class name, opens the login page carrying the page. */
    @Test
    fun loginInterceptorSendsToLoginFirst() {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WebActivityUtils.createRouteMeta("com.torlanix.web.StampPointPageWebFragment", Bundle()).navigate(from)
        val container = Robolectric.buildActivity(WebViewContentActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val login = shadowOf(container).nextStartedActivity
        assertEquals("com.torlanix.module.login.LoginMainActivity", login.component?.className)
        @Suppress("DEPRECATION")
        val next = login.getParcelableExtra<RouteMeta>(LoginInterceptor.EXTRA_NEXT_ROUTE)!!
        assertEquals("com.torlanix.web.WebViewContentActivity", next.name)
        assertEquals("com.torlanix.web.StampPointPageWebFragment", next.args.getString("targetName"))
        assertTrue(container.isFinishing)
    }
}
