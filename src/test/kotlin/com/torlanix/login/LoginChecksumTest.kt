package com.torlanix.login

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.idleUntil
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.R
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.stubs.server.Reply
import com.torlanix.stubs.server.loginRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Login by SMS code (OTP), reached from the password step's "Log in with SMS". */
@RunWith(RobolectricTestRunner::class)
class LoginChecksumTest {
    @Before
    fun startServer() {
        startLoginServer()
    }

    @After
    fun logOut() {
        TorlaNixCookieStore.clear()
    }

    /** Phone, then the password step's SMS login; returns the screen once the server has sent a code. */
    private fun openSmsStep(phone: String): Pair<LoginMainActivity, String> {
        server.store.getAsJsonObject("otps")?.remove("$phone|OTPLogin")
        val login = openPasswordStepFor(phone)
        login.findViewById<View>(R.id.id_tv_login_with_sms).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return login to login.sentSmsCode("$phone|OTPLogin")
    }

    /** The server's message with the good code shows first; closing it (OK, or here Back) completes the login. */
    @Test
    fun smsCodeLogsTheMemberIn() {
        val (login, code) = openSmsStep("0912345678")
        server.store.add("otpMessages", JsonObject().apply { addProperty("0912345678|OTPLogin", "Welcome back, your coupons are waiting") })
        try {
            login.enterCode(code)
            assertTrue(idleUntil { "Welcome back, your coupons are waiting" in screenTexts(login) })
        } finally {
            server.store.remove("otpMessages")
        }
        assertFalse(login.isFinishing)
        ShadowDialog.getLatestDialog().onBackPressed()
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("1001", MemberStorage.getMemberId())
        assertEquals("1001", server.store.getAsJsonObject("sessions")[TorlaNixCookieStore.getAuth()].asString)
        // The member's VIP data (LoginChecksumRepository.getMemberInfo) is kept for the app's member views.
        assertEquals("0912345678", MemberHelper(login).getPhone())
    }

    /** A check the server fails (HTTP 500, no answer) says the system is busy; a wrong code is refused. The step stays. */
    @Test
    fun wrongSmsCodeIsRefused() {
        val (login, code) = openSmsStep("0912345678")
        server.route("POST /webapi/Login/VerifyCode") { Reply(500, JsonObject()) }
        try {
            login.enterCode(code)
            assertTrue(idleUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                "The system is busy, please try again later" in screenTexts(login)
            })
        } finally {
            server.loginRoutes()
        }
        ShadowDialog.getLatestDialog().dismiss()
        login.enterCode(if (code == "0000") "1111" else "0000")
        assertTrue(idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            "Wrong verification code, please try again" in screenTexts(login)
        })
        assertFalse(login.isFinishing)
        assertFalse(LoginStatusHelper.isLoggedIn())
    }

    /** Rule: a code the server no longer holds (used, or never asked) sends the member back to the login's start. */
    @Test
    fun codeTheServerNoLongerHoldsStartsTheLoginAgain() {
        val (login, code) = openSmsStep("0912345678")
        server.store.getAsJsonObject("otps").remove("0912345678|OTPLogin")
        login.enterCode(code)
        assertTrue(idleUntil { "Please ask for a verification code first" in screenTexts(login) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { login.findViewById<View>(R.id.login_main_phone) != null && login.findViewById<View>(R.id.id_et_checksum) == null })
        assertFalse(LoginStatusHelper.isLoggedIn())
    }

    /** Asks for another code by SMS from the resend area, and waits for the answer. */
    private fun resendSms(login: LoginMainActivity) {
        login.findViewById<View>(R.id.resend_sms_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); (ShadowDialog.getLatestDialog() as AlertDialog).isShowing.not() }
    }

    /**
     * Rule: codes can be sent again by SMS until the server's limit; then the screen offers a call instead, which the server makes.
     * A step opened with the phone at the limit shows the server's message; the limit dialog comes with the resend
     * area, and its Cancel turns the SMS resend off.
     */
    @Test
    fun smsResendStopsAtTheServersLimit() {
        val (login, _) = openSmsStep("0933333333")
        login.findViewById<View>(R.id.id_tv_no_receive_sms).performClick()
        repeat(5) { resendSms(login) }
        assertTrue(idleUntil { "SMS limit reached" in screenTexts(login) })
        assertEquals(5, server.store.getAsJsonObject("otpSends")["0933333333|OTPLogin"].asInt)
        // Its "Call me" gets a call: voice sends are counted apart.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { screenTexts(login).any { it.startsWith("We are calling you with the code at") } })
        ShadowDialog.getLatestDialog().dismiss()

        val again = openPasswordStepFor("0933333333")
        again.findViewById<View>(R.id.id_tv_login_with_sms).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { "Too many codes were sent to this phone, please try later" in screenTexts(again) })
        ShadowDialog.getLatestDialog().dismiss()
        again.findViewById<View>(R.id.id_tv_no_receive_sms).performClick()
        resendSms(again)
        assertTrue(idleUntil { "SMS limit reached" in screenTexts(again) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.findViewById<View>(R.id.resend_sms_btn).isEnabled)
    }
}
