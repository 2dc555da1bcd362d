package com.torlanix.module.login.manager

import com.torlanix.TorlaNixApp
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs

/** Remembers the phone number and country code the member logged in with (encrypted). */
class LoginMainManager private constructor() {
    private val prefs by lazy { LoginPhoneShareprefs(TorlaNixApp.getAppContext()) }

    fun setPhoneNumber(phoneNumber: String) = prefs.setCellPhone(phoneNumber)

    fun setCountryCode(countryCode: String) = prefs.setCountryCode(countryCode)

    /** The dialing code is the country code the login preferences keep. */
    fun setAreaCode(areaCode: String) = prefs.setCountryCode(areaCode)

    /** The account (the phone) a forced password reset was for, kept as [setPhoneNumber] keeps it. */
    fun setLoginAccount(account: String) = setPhoneNumber(account)

    /** The password just set, held in memory only for the rest of this login (never stored). */
    private var loginPassword: String? = null

    fun setLoginPassword(password: String) {
        loginPassword = password
    }

    companion object {
        private val instance = LoginMainManager()

        @JvmStatic
        fun getInstance(): LoginMainManager = instance
    }
}
