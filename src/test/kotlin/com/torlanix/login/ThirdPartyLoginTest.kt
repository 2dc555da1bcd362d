package com.torlanix.login

import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** J52: the login page's shop-account button loads the sign-in page the stand-in names; its success redirect logs the member in. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    @After
    fun logOut() = TorlaNixCookieStore.clear()

    @Test
    fun signInPageLogsTheMemberIn() {
        // A shop with the LocationMember module on (the button shows only then).
        val main = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("main").deepCopy()
        main.add("modules", com.google.gson.JsonParser.parseString("""{"LocationMember": {"isEnabled": true}}"""))
        NyConfigV2.saveMainConfig(main.toString())
        val intent = NyRouterEngine.getInstance().intentFor(ApplicationProvider.getApplicationContext(), NyRouteDestinations.toLoginMainActivity())
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
        login.findViewById<View>(R.id.login_main_third_party).performClick()
        var url: String? = null
        check(idleUntil { login.findViewById<WebView>(com.torlanix.R.id.webview_wv)?.let { shadowOf(it).lastLoadedUrl }?.also { url = it } != null })
        assertTrue(url, url!!.startsWith("http://${NyConfigV2.getWebHost()}/v2/Login/ThirdPartyAuthorize?scheme="))
        // The member signs in on that page (its form posts back); the page redirects to the success URL with an access token.
        val signIn = (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("cellPhone=0912345678&password=secret".toByteArray()) }
        }
        assertEquals(302, signIn.responseCode)
        val webView = login.findViewById<WebView>(com.torlanix.R.id.webview_wv)
        val success = "http://${NyConfigV2.getWebHost()}${signIn.getHeaderField("Location")}"
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, success))
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("1001", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        assertEquals("1001", MemberStorage.getMemberId())
    }
}
