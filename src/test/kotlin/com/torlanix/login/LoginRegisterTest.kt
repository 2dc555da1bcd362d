package com.torlanix.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.views.custom.CustomInputTextLayout
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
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

/** J50: a phone with no member registers (SMS code, then a password); a rule: the shop's password length. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest {
    @Before
    fun startServer() {
        server.loginRoutes()
        NyConfigV2.saveMainConfig(server.store.getAsJsonObject("shops").getAsJsonObject("1")
            .getAsJsonObject("config").getAsJsonObject("main").toString())
    }

    @After
    fun logOut() {
        TorlaNixCookieStore.clear()
    }

    /** Phone, a password login the server refuses (no member), the SMS code: returns the password step. */
    private fun openPasswordStep(phone: String): LoginMainActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LoginMainActivity::class.java)
        val login = Robolectric.buildActivity(LoginMainActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.login_main_phone).setText(phone)
        login.findViewById<View>(R.id.login_main_next).performClick()
        check(idleUntil { login.findViewById<View>(R.id.id_btn_input_passwd) != null })
        login.findViewById<CustomInputTextLayout>(R.id.id_et_passwd).text = "whatever"
        login.findViewById<View>(R.id.id_btn_input_passwd).performClick()
        var code: String? = null
        check(idleUntil {
            code = server.store.getAsJsonObject("otps")?.get("$phone|Register")?.asString
            login.findViewById<View>(R.id.id_et_checksum) != null && code != null
        })
        login.findViewById<CustomInputTextLayout>(R.id.id_et_checksum).text = code
        login.findViewById<View>(R.id.id_btn_next).performClick()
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
        val member = server.store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
            .single { it.get("cellPhone").asString == "0955555555" }
        assertEquals("newpass1", member.get("password").asString)
        assertEquals(member.get("memberId").asString, server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
    }

    @Test
    fun passwordBreakingTheShopsRulesIsRefused() {
        val login = openPasswordStep("0966666666")
        assertTrue(idleUntil { "・6 to 20 characters" in screenTexts(login) })
        // Long enough, but not "Letters and digits only" (J50: every rule is checked).
        login.setPassword("g6 p@ss!#")
        assertTrue(idleUntil { "The password does not meet the shop's password rules" in screenTexts(login) })
        assertFalse(login.isFinishing)
        assertFalse(server.store.getAsJsonObject("members").entrySet().any { it.value.asJsonObject.get("cellPhone").asString == "0966666666" })
    }
}
