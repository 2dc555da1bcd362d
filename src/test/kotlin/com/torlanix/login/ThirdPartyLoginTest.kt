/*
 * Runs the login screen's third-party sign-ins under Robolectric: the shop-account web page, LINE
 * and Facebook results, and the Custom Tab return. openSignIn saves a main config with the
 * LocationMember module and the given loginConfig, opens the screen, taps the third-party button
 * and waits for the WebView's URL; signIn posts the member's form to that URL and returns the
 * redirect target. The success URL then goes to the WebView's client, as the page's redirect
 * would, or arrives through newIntent in the Custom Tab case. Assertions read the server's
 * sessions and members and the member id the app stored.
 */
package com.torlanix.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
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
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** The login page's shop-account button loads the sign-in page the stand-in names; its success redirect (or the Custom Tab's way back) logs the member in. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    /**
     * Clearing cookies after each test keeps the next one logged out.
     */
    @After
    fun logOut() = TorlaNixCookieStore.clear()

    /** The login screen with the shop-account button pressed (the LoginMainActivity controller), once the sign-in page is loaded; its URL. */
    private fun openSignIn(loginConfig: String): Pair<ActivityController<LoginMainActivity>, String> {
        // A shop with the LocationMember module on (the button shows only then).
        val main = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("main").deepCopy()
        // The deep copy leaves the seed config in the store unchanged; only the saved copy gains
        // the module and loginConfig.
        main.add("modules", com.google.gson.JsonParser.parseString("""{"LocationMember": {"isEnabled": true}}"""))
        main.add("loginConfig", com.google.gson.JsonParser.parseString(loginConfig))
        // Saved before the activity is built, so its setup sees the module and the login config.
        NyConfigV2.saveMainConfig(main.toString())
        val intent = NyRouterEngine.getInstance().intentFor(ApplicationProvider.getApplicationContext(), NyRouteDestinations.toLoginMainActivity())
        // The controller is returned rather than just the activity, so a test can later deliver a
        // new Intent to the same instance.
        val controller = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup()
        controller.get().findViewById<View>(R.id.login_main_third_party).performClick()
        var url: String? = null
        // Polls until the WebView exists and has loaded a URL, keeping that URL.
        check(idleUntil { controller.get().findViewById<WebView>(com.torlanix.R.id.webview_wv)?.let { shadowOf(it).lastLoadedUrl }?.also { url = it } != null })
        return controller to url!!
    }

    /** The member signs in on the page (its form posts back); the page redirects to the success URL with an access token. */
    private fun signIn(url: String, form: String = "cellPhone=0912345678&password=secret"): String {
        // Redirects are not followed so the Location of the 302 can be returned; in the web flow
        // it is a path that callers prefix with the web host.
        val signIn = (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(form.toByteArray()) }
        }
        assertEquals(302, signIn.responseCode)
        return signIn.getHeaderField("Location")
    }

    @Test
    fun signInPageLogsTheMemberIn() {
        val (controller, url) = openSignIn("{}")
        val login = controller.get()
        // The sign-in page is the server's ThirdPartyAuthorize endpoint with scheme as its first
        // query parameter.
        assertTrue(url, url.startsWith("http://${NyConfigV2.getWebHost()}/v2/Login/ThirdPartyAuthorize?scheme="))
        val webView = login.findViewById<WebView>(com.torlanix.R.id.webview_wv)
        // The login screen's toolbar offers "Reload", whose tap loads the sign-in page (the WebView's URL) again.
        ArrayList<View>().also { login.window.decorView.findViewsWithText(it, "Reload", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        val success = "http://${NyConfigV2.getWebHost()}${signIn(url)}"
        // The client returning true means the app takes the success URL over instead of letting
        // the WebView load it, which starts the token login.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, success))
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("1001", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        assertEquals("1001", MemberStorage.getMemberId())
    }

    /** A shop account that is no member yet verifies a phone: its SMS code binds the account to the phone's new member and logs in. */
    @Test
    fun newShopAccountVerifiesItsPhone() {
        // Clears any Register code for the new phone, so the code found later was sent in this
        // test.
        server.store.getAsJsonObject("otps")?.remove("0977000111|Register")
        val (controller, url) = openSignIn("{}")
        val login = controller.get()
        val webView = login.findViewById<WebView>(com.torlanix.R.id.webview_wv)
        // A phone and password that no member has yet; the page still redirects with a token.
        val success = "http://${NyConfigV2.getWebHost()}${signIn(url, "cellPhone=0977000111&password=shop-pass")}"
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, success))
        // Instead of finishing, the screen goes to the phone step to bind the account.
        assertTrue(idleUntil { login.findViewById<View>(R.id.login_main_phone) != null })
        login.findViewById<android.widget.EditText>(R.id.login_main_phone).setText("0977000111")
        login.findViewById<View>(R.id.login_main_next).performClick()
        var code: String? = null
        assertTrue(idleUntil {
            code = server.store.getAsJsonObject("otps")?.get("0977000111|Register")?.asString
            login.findViewById<View>(R.id.id_et_checksum) != null && code != null
        })
        login.findViewById<com.torlanix.base.views.custom.CustomInputTextLayout>(R.id.id_et_checksum).text = code
        login.findViewById<View>(R.id.id_btn_next).performClick()
        assertTrue(idleUntil { login.isFinishing })
        // Exactly one member with the new phone must exist; single fails on none or on duplicates.
        val member = server.store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }.single { it.get("cellPhone").asString == "0977000111" }
        assertEquals("0977000111", member.get("shopAccount").asString)
        assertEquals(member.get("memberId").asString, MemberStorage.getMemberId())
    }

    /**
     * A LINE or Facebook account that is no member's yet verifies a phone: its own check (LineVerifyCode,
     * FacebookVerifyCode) binds it to the phone's member; the next sign-in of that account logs in at once.
     */
    @Test
    fun lineAndFacebookSignInsBindAPhone() {
        // Taps a provider button, waits for the sign-in Intent started for a result, and answers
        // it with RESULT_OK and an app-scheme URI carrying the code or token.
        fun signIn(button: Int, answer: String): LoginMainActivity {
            val intent = NyRouterEngine.getInstance().intentFor(ApplicationProvider.getApplicationContext(), NyRouteDestinations.toLoginMainActivity())
            val login = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
            login.findViewById<View>(button).performClick()
            var page: Intent? = null
            assertTrue(idleUntil { shadowOf(login).nextStartedActivityForResult?.also { page = it.intent } != null })
            shadowOf(login).receiveResult(page, android.app.Activity.RESULT_OK, Intent().setData(Uri.parse("${NyConfigV2.getAppScheme()}://$answer")))
            return login
        }
        // Each entry holds the button, the answer path and the binding type in the server store;
        // the index gives each provider its own phone, 0977000330 for LINE and 0977000331 for
        // Facebook.
        listOf(Triple(R.id.login_main_line, "linelogin?code=u90", "Line"), Triple(R.id.login_main_facebook, "facebooklogin?access_token=fb90", "Facebook"))
            .forEachIndexed { i, (button, answer, type) ->
                val phone = "097700033$i"
                server.store.getAsJsonObject("otps")?.remove("$phone|Register")
                val login = signIn(button, answer)
                // The binding step is there once the phone field shows and the LINE button is
                // hidden.
                assertTrue(idleUntil { login.findViewById<View>(R.id.login_main_phone) != null && login.findViewById<View>(R.id.login_main_line).visibility == View.GONE })
                login.findViewById<android.widget.EditText>(R.id.login_main_phone).setText(phone)
                login.findViewById<View>(R.id.login_main_next).performClick()
                var code: String? = null
                assertTrue(idleUntil { code = server.store.getAsJsonObject("otps")?.get("$phone|Register")?.asString; code != null && login.findViewById<View>(R.id.id_et_checksum) != null })
                login.findViewById<com.torlanix.base.views.custom.CustomInputTextLayout>(R.id.id_et_checksum).text = code
                login.findViewById<View>(R.id.id_btn_next).performClick()
                assertTrue(idleUntil { login.isFinishing })
                val member = server.store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }.single { it.get("cellPhone").asString == phone }
                // The bound account is the value after = in the answer: u90 for LINE, fb90 for
                // Facebook.
                assertEquals(answer.substringAfter('='), member.getAsJsonObject("accountBindings").getAsJsonObject(type).get("account").asString)
                // Dropping the cookie logs out, so the second sign-in of the same account has to
                // log in through the binding alone and finish without the phone step.
                TorlaNixCookieStore.clear()
                val again = signIn(button, answer)
                assertTrue(idleUntil { again.isFinishing })
                assertEquals(member.get("memberId").asString, MemberStorage.getMemberId())
            }
    }

    /** With Custom Tabs (the shop's login config and a browser that offers them) the page sends the member back by the app's scheme. */
    @Test
    fun customTabSignInComesBackByTheAppsScheme() {
        val pm = shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>().packageManager)
        // Registers a browser that handles browsable https views and, next, a Custom Tabs service
        // in the same package, so the package manager reports a browser offering Custom Tabs.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("https", "", null)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "com.browser.Main" } })
        pm.addResolveInfoForIntent(Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.browser"; name = "com.browser.Tabs" } })
        val (controller, url) = openSignIn("""{"isChromeCustomTabEnabled": true}""")
        val back = signIn(url)
        // With Custom Tabs on, the redirect is an app-scheme URI instead of a web path.
        assertTrue(back, back.startsWith("com.torlanix.thridpartyauth://"))
        // The redirect reaches the running login screen as a new Intent, which logs the member in
        // and finishes it.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        assertTrue(idleUntil { controller.get().isFinishing })
        assertEquals("1001", MemberStorage.getMemberId())
    }
}
