package com.torlanix.announcement

import android.content.DialogInterface
import com.google.gson.JsonParser
import com.torlanix.MainActivity
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.mainController
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForceLogoutTest {
    private val message = "The shop signed you out."

    /** Waits for the force-logout dialog, closing the popups before it in the chain. */
    private fun MainActivity.forceLogoutDialog(): android.app.Dialog {
        assertTrue(idleUntil {
            screenTexts(this).contains(message).also { shown ->
                if (!shown) ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
            }
        })
        return ShadowDialog.getShownDialogs().last { it.isShowing }
    }

    /** Logs member 1001 in and has the shop list a force-logout entry [id] for them while [block] runs. */
    private fun withForceLogoutEntry(id: Int, block: () -> Unit) {
        logIn()
        server.store.add("forceLogouts", JsonParser.parseString("""{"1001": {"id": $id, "message": "$message"}}"""))
        try {
            block()
        } finally {
            server.store.remove("forceLogouts")
        }
    }

    /** A member the shop lists is told why and logged out on OK; one who closes the app first is asked again. */
    @Test
    fun listedMemberIsLoggedOutOnOk() = withForceLogoutEntry(7) {
        launchMain().forceLogoutDialog()
        // The app is closed before OK.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        mainController!!.pause().stop().destroy()
        assertTrue(LoginStatusHelper.isLoggedIn())
        val dialog = launchMain().forceLogoutDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { !LoginStatusHelper.isLoggedIn() })
    }

    /** An entry whose id is also the shop's announcement's (1, shown just before it) still logs the member out. */
    @Test
    fun entryWithAnAnnouncementsIdIsStillAsked() = withForceLogoutEntry(1) {
        launchMain().forceLogoutDialog()
    }
}
