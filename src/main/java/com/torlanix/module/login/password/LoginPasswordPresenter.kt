package com.torlanix.module.login.password

/** The password step: log in with the password, or go on by SMS or to reset a forgotten password. */
interface LoginPasswordPresenter {
    val countryCode: String
    fun getPhoneNumber(): String
    fun getCountryName(): String
    fun getCountryId(): Int
    fun login(password: String, refereeCode: String)
    fun handleLoginError(inputTimes: Int, message: String)
    fun loginWithSms()
    fun forgetPassword()
    fun confirmForgetPassword()
    fun verifyMultiFactorAuth(fields: List<MultiAuthFiledWrapper>)
    fun cleanUp()
}
