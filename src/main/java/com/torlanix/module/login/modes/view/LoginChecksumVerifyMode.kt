package com.torlanix.module.login.modes.view

import android.app.Activity
import android.widget.TextView
import com.torlanix.base.utils.ui.CmsColor

/** How the SMS-code step's confirm button looks: the shop's theme colour for a phone verification. */
open class LoginChecksumVerifyMode(protected val activity: Activity) {
    open fun apply(button: TextView) = CmsColor.getInstance().setButtonStyle(button)
}

/** The confirm button of a Facebook registration: Facebook blue. */
class LoginFBChecksumVerifyMode(activity: Activity) : LoginChecksumVerifyMode(activity) {
    override fun apply(button: TextView) {
        button.setBackgroundColor(0xFF3B5998.toInt())
        button.setTextColor(android.graphics.Color.WHITE)
    }
}

/** The confirm button of a shop-account (third-party) registration: the shop's theme colour. */
class LoginThirdPartyChecksumVerifyMode(activity: Activity) : LoginChecksumVerifyMode(activity)
