/*
 * Checks the order-history page's round trip to the wallet. The test navigates from a bare
 * activity, builds the web container from the recorded Intent and waits for its first URL. It then
 * fires the page's stored-value event through the `android` JavaScript interface and checks the
 * wallet Intent started for a result. Finally it returns `RESULT_OK` and expects the container to
 * call `triggerWeb` with a refresh event.
 */
package com.torlanix.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.logIn
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.server
import com.torlanix.web.compactjsi.CommonJsInterface
import com.torlanix.wallet.WalletLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TradesHistoryWebTest {
    /**
     * The trades-order-list link (a logged-in member's page) opens the order history on its
     * Consumption tab; the page's stored-value event opens the wallet on that id, and the wallet's
     * result tells the page to refresh its orders.
     */
    @Test
    fun orderHistoryOpensWalletAndRefreshesAfter() {
        server
        // The order list is a member page, so the session is set up before navigating.
        logIn()
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NyRouter.resolve(from, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/tradesorderlist")!!.navigate(from)
        val container = Robolectric.buildActivity(WebViewContentActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertTrue(idleUntil { container.findViewById<WebView>(R.id.webview_wv)?.let { shadowOf(it).lastLoadedUrl } != null })
        val web = shadowOf(container.findViewById<WebView>(R.id.webview_wv))
        // The URL is passed as the failure message; `startsWith` allows parameters appended after
        // `tab`.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("https://${NyConfigV2.getWebHost()}/V2/TradesOrder/TradesHistory?shopId=1&tab=Consumption"))

        (web.getJavascriptInterface("android") as CommonJsInterface)
            .triggerApp("""{"eventType": "OpenStoredValue", "data": {"storedValueId": "SV-9", "idType": "membershipcard"}}""")
        val wallet = shadowOf(container).nextStartedActivityForResult
        assertEquals(WalletLauncher.WALLET_ACTIVITY, wallet.intent.component?.className)
        assertEquals("SV-9", wallet.intent.getStringExtra(WalletLauncher.EXTRA_STORED_VALUE_ID))
        // The page sends `"membershipcard"` and the wallet receives `"MembershipCard"`, so the
        // container rewrites the id type.
        assertEquals("MembershipCard", wallet.intent.getStringExtra(WalletLauncher.EXTRA_STORED_VALUE_ID_TYPE))

        // Passing the wallet's own Intent matches the pending request, so the container's result
        // handling runs with `"Success"`.
        shadowOf(container).receiveResult(wallet.intent, Activity.RESULT_OK, Intent().putExtra(WalletLauncher.EXTRA_WALLET_RESULT, "Success"))
        // Lets the posted work run before the evaluated script is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("triggerWeb('{\"eventType\":\"RefreshOuterSalesOrder\""))
    }
}
