/*
 * Drives the login module's screens under Robolectric against the shared test server, whose routes
 * loginRoutes installs and whose JSON store (sessions, otps, members) the assertions read back.
 * Each test builds LoginMainActivity from a router Intent or a push navigator, types into its
 * views, then polls with idleUntil until the screen finishes or shows a text. The helpers chain:
 * the phone step must be passed before the password field or the forgotten-password link exists. A
 * test that deletes an OTP key first does so that a key present later proves a code was sent in
 * that test.
 */
package com.torlanix.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.router.LoginInterceptor
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesManager
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesName
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.loginRoutes
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.data.model.NotifyMessage
import com.torlanix.nineyirouter.routeargs.argsgen.LoginMainActivityArgs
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Installs the login routes before every test; calling loginRoutes again is also how a
     * replaced route is put back.
     */
    @Before
    fun startServer() {
        server.loginRoutes()
    }

    /**
     * Dropping the auth cookie makes the next test start logged out.
     */
    @After
    fun logOut() {
        TorlaNixCookieStore.clear()
    }

    /** The login page as the router opens it, carrying the member centre as the route after login. */
    private fun openLogin(): LoginMainActivity {
        // The member centre route rides in the login route's bundle under EXTRA_NEXT_ROUTE; after
        // a successful login the screen starts it, which the first test sees as
        // MemberZoneActivity.
        val next = NyRouteDestinations.toMemberCenter()
        val route = NyRouteDestinations.toLoginMainActivity().withInfo { withBundle { bundleOf(LoginInterceptor.EXTRA_NEXT_ROUTE to next) } }
        // intentFor gives the Intent the router itself would start, so the activity gets the same
        // extras as in the app; setup() runs create, start and resume.
        val intent = NyRouterEngine.getInstance().intentFor(ApplicationProvider.getApplicationContext(), route)
        return Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
    }

    /** The seed member's phone entered, then "forgot password" tapped and confirmed in its dialog. */
    private fun openForgottenPassword(): LoginMainActivity = openLogin().apply {
        // The forgotten-password link only exists once next has been tapped and the password step
        // is shown, hence the wait before tapping it.
        findViewById<EditText>(R.id.login_main_phone).setText("0912345678")
        findViewById<View>(R.id.login_main_next).performClick()
        check(idleUntil { findViewById<View>(R.id.id_tv_forget_passwd) != null })
        findViewById<View>(R.id.id_tv_forget_passwd).performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Waits for the password field after the phone step, since it does not exist before, then
     * submits the password.
     */
    private fun LoginMainActivity.enter(phone: String, password: String) {
        findViewById<EditText>(R.id.login_main_phone).setText(phone)
        findViewById<View>(R.id.login_main_next).performClick()
        check(idleUntil { findViewById<View>(R.id.id_et_passwd) != null })
        findViewById<CustomInputTextLayout>(R.id.id_et_passwd).text = password
        findViewById<View>(R.id.id_btn_input_passwd).performClick()
    }

    /**
     * Like idleUntil, but each poll also moves the main looper's clock on by 100 ms, so work
     * posted with a delay, such as an error dialog, gets to run.
     */
    private fun idleAnimated(condition: () -> Boolean) =
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    @Test
    fun passwordLoginOpensSessionAndTheRouteAfterLogin() {
        val login = openLogin()
        login.enter("0912345678", "secret")
        // The screen finishes itself once the login round trips succeed.
        assertTrue(idleUntil { login.isFinishing })
        assertTrue(LoginStatusHelper.isLoggedIn())
        assertEquals("1001", MemberStorage.getMemberId())
        // The server keeps sessions as auth cookie value to member id, so this ties the cookie the
        // app now holds to member 1001.
        assertEquals("1001", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        assertEquals("com.torlanix.memberzone.v3.MemberZoneActivity", shadowOf(login).nextStartedActivity.component?.className)
        // The login phone is kept encrypted.
        val raw = login.getSharedPreferences("encrypted_LoginPhone", 0).all.values.joinToString()
        // The raw preference values, read without decryption, must not hold the phone digits.
        assertFalse(raw.contains("0912345678"))
        val stored = NyEncryptedSharedPreferencesManager.getEncryptedSharedPreferences(login, NyEncryptedSharedPreferencesName.LoginPhone)
        assertEquals("0912345678", stored.getString("torlaNixCellPhone", null))
        // The key is the host's key store's.
        assertTrue(java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("com.torlanix.encryptedprefs"))
        // The member's VIP data kept at login gives the phone back, and no preference file holds it in plain text.
        assertEquals("0912345678", com.torlanix.sidebar.helper.MemberHelper(login).getPhone())
        // SharedPreferences apply() writes reach disk in the background; QueuedWork.waitToFinish,
        // a hidden platform method called by reflection, flushes them so the file scan below sees
        // every pending write.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null)
        assertFalse(java.io.File(login.dataDir, "shared_prefs").listFiles()!!.any { "0912345678" in it.readText() })
    }

    @Test
    fun loginLinksOpenTheLoginScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val scheme = NyConfigV2.getAppScheme()
        // A token the shop's sign-in page gave: the login screen it opens logs the member in with it.
        val signIn = (java.net.URL("http://${NyConfigV2.getWebHost()}/v2/Login/ThirdPartyAuthorize").openConnection() as java.net.HttpURLConnection).apply {
            // Redirects are not followed, so the Location header of the reply can be read; the
            // token is everything after access_token= in it.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("cellPhone=0912345678&password=secret".toByteArray()) }
        }
        val token = signIn.getHeaderField("Location").substringAfter("access_token=")
        // Resolving the app-scheme link yields the login route with the token and a state URL,
        // without starting anything.
        val auth = NyRouter.resolve(context, "$scheme://ThirdPartyAuth?access_token=$token&state=https://x/y")!!
        assertEquals("com.torlanix.module.login.LoginMainActivity", auth.name)
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, NyRouterEngine.getInstance().intentFor(context, auth)).setup().get()
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("1001", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        assertEquals("1001", MemberStorage.getMemberId())
        // A web login page while logged in: the session ends and login opens, returning to the shop's official page.
        com.torlanix.logIn()
        // Resolving the web login URL while logged in is what ends the session, as the next
        // assertion checks.
        val web = NyRouter.resolve(context, "https://${NyConfigV2.getWebHost()}/V2/Login/Index")!!
        assertFalse(LoginStatusHelper.isLoggedIn())
        assertTrue(web.args.getString("state")!!.endsWith("/v2/official/${NyConfigV2.getShopId()}"))
    }

    /** A forgotten password: the shop asks the member's email first (the multi-factor popup); a wrong one is refused, the right one goes on to the reset's SMS code. */
    @Test
    fun forgottenPasswordAsksTheShopsFieldsFirst() {
        // With any earlier reset code gone, a code present at the end can only have been sent
        // during this test.
        server.store.getAsJsonObject("otps")?.remove("0912345678|ResetPassword")
        val login = openForgottenPassword()
        // Waits until the multi-factor DialogFragment, found by its tag, has a showing
        // AlertDialog, then fills its first EditText and confirms.
        fun confirm(email: String) {
            var popup: androidx.appcompat.app.AlertDialog? = null
            check(idleUntil {
                popup = ((login.supportFragmentManager.findFragmentByTag("ResetPasswordMultiFactorAuthPopup") as? androidx.fragment.app.DialogFragment)?.dialog as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }
                popup != null
            })
            val root = popup!!.window!!.decorView
            // Depth-first search of the dialog's view tree for the first EditText; null when there
            // is none.
            fun input(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
            input(root)!!.apply { assertEquals("Email", hint) }.setText(email)
            popup!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // An email that does not match the seed member's is refused; the error dialog's OK then
        // dismisses it.
        confirm("someone@example.com")
        assertTrue(idleAnimated { "These details do not match your account" in screenTexts(login) })
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The refusal leaves the screen at the password step, so the reset is started over from
        // the link.
        login.findViewById<View>(R.id.id_tv_forget_passwd).performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        confirm("amy@example.com")
        assertTrue(idleUntil { login.findViewById<View>(R.id.id_et_checksum) != null && server.store.getAsJsonObject("otps")?.get("0912345678|ResetPassword") != null })
    }

    /** When the shop's fields can't be read, the reset stops at an error and sends no SMS code. */
    @Test
    fun forgottenPasswordStopsWhenTheShopsFieldsCannotBeRead() {
        server.store.getAsJsonObject("otps")?.remove("0912345678|ResetPassword")
        // Replaces the fields route with a 500 reply and an empty body, so reading the shop's
        // fields fails.
        server.route("GET /webapi/Login/ResetPasswordMultiFactorAuth") { com.torlanix.stubs.server.Reply(500, com.google.gson.JsonObject()) }
        // The finally reinstalls the normal routes even when an assertion fails.
        try {
            val login = openForgottenPassword()
            assertTrue(idleAnimated { "The system is busy, please try again later" in screenTexts(login) })
            // No code field and no stored ResetPassword code: the flow stops before any SMS is
            // asked for.
            assertTrue(login.findViewById<View>(R.id.id_et_checksum) == null && server.store.getAsJsonObject("otps")?.get("0912345678|ResetPassword") == null)
        } finally {
            server.loginRoutes()
        }
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val login = openLogin()
        login.enter("0912345678", "secret1")
        assertTrue(idleAnimated { "Wrong password, please try again" in screenTexts(login) })
        // The screen stays open and no session is opened.
        assertFalse(login.isFinishing)
        assertFalse(LoginStatusHelper.isLoggedIn())
    }

    /** A Login push message opens the login screen as its bundle says (here: the phone goes straight to the SMS code); without a bundle nothing opens. */
    @Test
    fun loginPushMessageOpensLoginScreen() {
        // A plain Activity is enough to navigate from; its shadow records the started Intent
        // without running it.
        val main = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val bundle = LoginMainActivityArgs(isCheckOut = true, shouldNavigateToOTPInput = true).toBundle()
        NaviClassifierProvider.getClassifier()!!.classify(NotifyMessage(TargetType = "Login", bundle = bundle))!!.navigate(main)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("com.torlanix.module.login.LoginMainActivity", opened.component?.className)
        // Removing this phone's OTPLogin code makes the wait below prove a code was sent now.
        server.store.getAsJsonObject("otps")?.remove("0944444444|OTPLogin")
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, opened).setup().get()
        login.findViewById<EditText>(R.id.login_main_phone).setText("0944444444")
        login.findViewById<View>(R.id.login_main_next).performClick()
        assertTrue(idleUntil { login.findViewById<View>(R.id.id_et_checksum) != null && server.store.getAsJsonObject("otps")?.get("0944444444|OTPLogin") != null })
        // A Login message without a bundle still yields a navigator, but navigating starts
        // nothing.
        NaviClassifierProvider.getClassifier()!!.classify(NotifyMessage(TargetType = "Login"))!!.navigate(main)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
