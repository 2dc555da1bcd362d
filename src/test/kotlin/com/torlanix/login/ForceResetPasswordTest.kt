/*
 * Drives the login screen through a forced password reset against the stub server. Before each
 * test the login routes are registered and member 1009, flagged mustResetPassword, is added to the
 * server's store. After each test the member is removed and the cookie store cleared, so no
 * session carries over. The test enters the phone, then the old password, and expects the reset
 * step instead of a session. A too-short password is refused and leaves the stored one as it was.
 * A valid one finishes the activity, stores the new password, clears the flag and opens a session
 * for 1009.
 */
package com.torlanix.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.loginRoutes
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

/** A member whose password must be changed logs in with the old one, sets a new one and is logged in. */
@RunWith(RobolectricTestRunner::class)
class ForceResetPasswordTest {
    /**
     * A getter, so each use reads the store's current "members" object.
     */
    private val members get() = server.store.getAsJsonObject("members")

    @Before
    fun addMember() {
        server.loginRoutes()
        members.add("1009", JsonParser.parseString(
            """{"memberId": "1009", "memberCode": "M0001009", "cellPhone": "0933000111", "password": "oldpass1", "mustResetPassword": true}"""))
    }

    @After
    fun removeMember() {
        members.remove("1009")
        TorlaNixCookieStore.clear()
    }

    /**
     * Advances the main looper's clock by 100 ms on each poll, so delayed posts run before the
     * condition is checked; plain idleUntil is used where nothing waits on time.
     */
    private fun idleAnimated(condition: () -> Boolean) =
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    @Test
    fun passwordLoginLeadsToForcedResetThenLogsIn() {
        // The intent comes from the router engine, so the activity starts the way its route would
        // start it.
        val intent = NyRouterEngine.getInstance().intentFor(ApplicationProvider.getApplicationContext(), NyRouteDestinations.toLoginMainActivity())
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.login_main_phone).setText("0933000111")
        login.findViewById<View>(R.id.login_main_next).performClick()
        // check rather than assert: without the password step the rest of the test cannot run, and
        // it fails here with an IllegalStateException.
        check(idleUntil { login.findViewById<View>(R.id.id_et_passwd) != null })
        login.findViewById<CustomInputTextLayout>(R.id.id_et_passwd).text = "oldpass1"
        login.findViewById<View>(R.id.id_btn_input_passwd).performClick()
        // The right old password opens no session: the reset step asks for a new one within the shop's rules (6 to 20).
        assertTrue(idleUntil { login.findViewById<View>(R.id.passwordInputBox) != null })
        assertFalse(LoginStatusHelper.isLoggedIn())
        assertTrue(idleUntil { "・6 to 20 characters" in screenTexts(login) })
        val box = login.findViewById<CustomInputTextLayout>(R.id.passwordInputBox)
        box.text = "abc"
        login.findViewById<View>(R.id.loginButton).performClick()
        assertTrue(idleAnimated { "The password does not meet the shop's password rules" in screenTexts(login) })
        // "abc" has 3 characters, below the minimum of 6, so the server's stored password must
        // still be the old one.
        assertEquals("oldpass1", members["1009"].asJsonObject["password"].asString)
        box.text = "newpass22"
        login.findViewById<View>(R.id.loginButton).performClick()
        assertTrue(idleUntil { login.isFinishing })
        val member = members["1009"].asJsonObject
        assertEquals("newpass22", member["password"].asString)
        assertFalse(member["mustResetPassword"].asBoolean)
        // The server's sessions map the app's auth cookie to a member id, so this ties the session
        // the app holds to member 1009.
        assertEquals("1009", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        assertEquals("1009", MemberStorage.getMemberId())
    }
}
