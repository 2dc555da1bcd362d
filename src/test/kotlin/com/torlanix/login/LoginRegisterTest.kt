/*
 * Registers phones that have no member through the login screen, with startLoginServer run before
 * each test and the cookie store cleared after. openPasswordStep goes from the phone, through a
 * password the server refuses, to the SMS code the server stored under "phone|Register", and ends
 * at the password step. setPassword then types a password and taps finish. One test expects
 * exactly one new member holding the password and a session for its id. The other expects a
 * rule-breaking password to be refused with no member created.
 */
package com.torlanix.login

import android.view.View
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A phone with no member registers (SMS code, then a password); a rule: the shop's password length. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest {
    @Before
    fun startServer() {
        startLoginServer()
    }

    @After
    fun logOut() {
        TorlaNixCookieStore.clear()
    }

    /** Phone, a password login the server refuses (no member), the SMS code: returns the password step. */
    private fun openPasswordStep(phone: String): LoginMainActivity {
        val login = openPasswordStepFor(phone)
        login.findViewById<CustomInputTextLayout>(R.id.id_et_passwd).text = "whatever"
        login.findViewById<View>(R.id.id_btn_input_passwd).performClick()
        // The server keys the code by phone and purpose, so the Register code is read here, not
        // the OTPLogin one.
        login.enterCode(login.sentSmsCode("$phone|Register"))
        // check fails the test at once if the finish button of the password step never appears.
        check(idleUntil { login.findViewById<View>(R.id.id_btn_finish) != null })
        return login
    }

    private fun LoginMainActivity.setPassword(password: String) {
        findViewById<CustomInputTextLayout>(R.id.id_et_passwd).text = password
        findViewById<View>(R.id.id_btn_finish).performClick()
    }

    @Test
    fun newPhoneRegistersWithAPassword() {
        val login = openPasswordStep("0955555555")
        assertTrue(idleUntil { "・6 to 20 characters" in screenTexts(login) })
        login.setPassword("newpass1")
        assertTrue(idleUntil { login.isFinishing })
        // single also fails if two members share the phone, so a duplicate registration is caught.
        val member = server.store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
            .single { it.get("cellPhone").asString == "0955555555" }
        assertEquals("newpass1", member.get("password").asString)
        // The session the app's auth cookie names must belong to the member just created.
        assertEquals(member.get("memberId").asString, server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
    }

    @Test
    fun passwordBreakingTheShopsRulesIsRefused() {
        val login = openPasswordStep("0966666666")
        assertTrue(idleUntil { "・6 to 20 characters" in screenTexts(login) })
        // Long enough, but not "Letters and digits only" (every rule is checked).
        login.setPassword("g6 p@ss!#")
        assertTrue(idleUntil { "The password does not meet the shop's password rules" in screenTexts(login) })
        assertFalse(login.isFinishing)
        // A refused password must create no member for this phone on the server.
        assertFalse(server.store.getAsJsonObject("members").entrySet().any { it.value.asJsonObject.get("cellPhone").asString == "0966666666" })
    }
}
