package com.torlanix.module.login.password

import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.data.model.login.LoginReturnCode

/** The phone the password step is for, and its login call (with a reCAPTCHA token). */
class LoginPasswordRepo(
    val shopId: Int,
    val countryCode: String,
    val countryName: String,
    val countryId: Int,
    val phoneNumber: String,
    private val recaptchaClient: NyRecaptchaClient,
) {
    suspend fun login(password: String, refereeCode: String): LoginReturnCode =
        LoginApiClient.loginWithPassword(shopId, countryCode, phoneNumber, password, refereeCode, recaptchaClient.getToken())

    /** The fields the shop asks before resetting this phone's password (multi-factor); empty: none. */
    suspend fun getMultiFactorAuthFields(): List<String> =
        LoginApiClient.getResetPasswordMultiFactorAuthFields(shopId, phoneNumber).Data.orEmpty()

    suspend fun verifyMultiFactorAuth(fields: Map<String, String>): LoginReturnCode =
        LoginApiClient.verifyResetPasswordMultiFactorAuth(shopId, phoneNumber, fields)
}
