// Stand-in for Google reCAPTCHA Enterprise (a sign-in service that can't be had here): it always
// gives a token and checks nothing; the shop server stand-in does the real phone/password/OTP checks.
package com.torlanix.base.api.recaptcha

import android.app.Activity

/** The reCAPTCHA client of a login screen: set up with the screen, asked for a token per call, released with it. */
class NyRecaptchaClient {
    private var ready = false

    fun initialize(activity: Activity) {
        ready = true
    }

    /** A token for [action] (EnterpriseScoreBased on login, OTP and resend). */
    fun getToken(action: String = ACTION): String = "stand-in-recaptcha-$action".takeIf { ready } ?: ""

    fun release() {
        ready = false
    }

    companion object {
        const val ACTION = "EnterpriseScoreBased"
    }
}
