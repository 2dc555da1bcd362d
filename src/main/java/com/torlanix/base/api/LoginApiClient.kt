package com.torlanix.base.api

import com.torlanix.data.model.login.ExpressVerifyResponse
import com.torlanix.data.model.login.FinishExpressMemberLoginResponse
import com.torlanix.data.model.login.LoginLineConfirmCodeResult
import com.torlanix.data.model.login.LoginReturnCode
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The shop's login API: the member's session (AUTH cookie) kept alive or ended, password login and the SMS-code (OTP) checks. */
interface LoginApiService {
    /** Refreshes the session of the AUTH cookie; the body is true while the session is known. */
    @POST("webapi/Login/KeepSessionAlive")
    suspend fun keepSessionAlive(): Response<Boolean?>

    /** Ends the session of the AUTH cookie on the server; [cookie] ("AUTH=...") names it once the app's cookies are cleared. */
    @POST("webapi/Login/EndSession")
    suspend fun endSession(@retrofit2.http.Header("Cookie") cookie: String? = null): Response<Boolean?>

    /** Logs the member of the phone in with the password; on success the answer sets the AUTH cookie of a new session. */
    @FormUrlEncoded
    @POST("webapi/Login/LoginWithPassword")
    suspend fun loginWithPassword(
        @Field("shopId") shopId: Int,
        @Field("countryCode") countryCode: String,
        @Field("cellPhone") cellPhone: String,
        @Field("password") password: String,
        @Field("refereeCode") refereeCode: String,
        @Field("recaptchaToken") recaptchaToken: String,
    ): LoginReturnCode

    /** Checks the SMS code (OTP) sent to the phone for [project] (a LoginChecksumVerifyType value); API0001 when it matches. */
    @FormUrlEncoded
    @POST("webapi/Login/VerifyCode")
    suspend fun normalVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Int,
        @Field("verifyCode") verifyCode: String,
        @Field("type") type: String,
        @Field("category") category: String,
        @Field("project") project: String,
        @Field("recaptchaToken") recaptchaToken: String,
    ): Response<LoginReturnCode>

    /** The express login's code check; on success a one-time token to finish the login with. */
    @FormUrlEncoded
    @POST("webapi/Login/ExpressVerifyCode")
    suspend fun expressVerifyCode(
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Long,
        @Field("otp") otp: String,
        @Field("type") type: String,
        @Field("category") category: String,
        @Field("project") project: String,
        @Field("recaptchaToken") recaptchaToken: String,
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Long,
        @Field("recaptchaAction") recaptchaAction: String,
        @Field("agreementVersion") agreementVersion: String,
        @Field("smsType") smsType: String,
    ): Response<ExpressVerifyResponse>

    /** Sends a new SMS code to the phone for [project]. */
    @FormUrlEncoded
    @POST("webapi/Login/ResendVerifyCode")
    suspend fun resendVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Int,
        @Field("type") type: String,
        @Field("project") project: String,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("recaptchaToken") recaptchaToken: String,
        @Field("smsType") smsType: String,
    ): Response<LoginReturnCode>

    /** Sends a new SMS code for the express login. */
    @FormUrlEncoded
    @POST("webapi/Login/ResendExpressVerifyCode")
    suspend fun resendExpressVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellphone: String,
        @Field("shopId") shopId: Int,
        @Field("project") project: String,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("recaptchaToken") recaptchaToken: String,
        @Field("verifyCodeType") verifyCodeType: String,
        @Field("smsType") smsType: String,
    ): Response<LoginReturnCode>

    /** Reads a new code to the phone by a voice call. */
    @FormUrlEncoded
    @POST("webapi/Login/ResendVoice")
    suspend fun resendVoice(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellphone: String,
        @Field("shopId") shopId: Int,
        @Field("type") type: String,
        @Field("project") project: String,
    ): Response<LoginReturnCode>

    /** Reads a new express-login code to the phone by a voice call. */
    @FormUrlEncoded
    @POST("webapi/Login/ExpressResendVoice")
    suspend fun expressResendVoice(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellphone: String,
        @Field("shopId") shopId: Int,
        @Field("project") project: String,
        @Field("verifyCodeType") verifyCodeType: String,
    ): Response<LoginReturnCode>

    /** Checks the code for a third-party (shop account) sign-in and binds the phone to it. */
    @FormUrlEncoded
    @POST("webapi/Login/ThirdPartyVerifyCode")
    suspend fun thirdPartyVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Int,
        @Field("thirdPartyToken") thirdPartyToken: String,
        @Field("verifyCode") verifyCode: String,
        @Field("type") type: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("isEnableAppPush") isEnableAppPush: Boolean,
        @Field("refereeId") refereeId: String?,
        @Field("refereeType") refereeType: String?,
        @Field("refereeName") refereeName: String?,
        @Field("refereeCode") refereeCode: String?,
    ): Response<LoginReturnCode>

    /** Checks the code for a Facebook sign-in and binds the phone to it. */
    @FormUrlEncoded
    @POST("webapi/Login/FacebookVerifyCode")
    suspend fun facebookVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Int,
        @Field("hash") hash: String,
        @Field("thirdPartyToken") thirdPartyToken: String,
        @Field("type") type: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("isEnableAllNotify") isEnableAllNotify: Boolean,
        @Field("isEnableAppPush") isEnableAppPush: Boolean?,
        @Field("isEnableEmail") isEnableEmail: Boolean?,
        @Field("isEnableSMS") isEnableSMS: Boolean?,
        @Field("refereeId") refereeId: String?,
        @Field("refereeType") refereeType: String?,
        @Field("refereeName") refereeName: String?,
        @Field("refereeCode") refereeCode: String?,
    ): Response<LoginReturnCode>

    /** Checks the code for a LINE sign-in and binds the phone to it. */
    @FormUrlEncoded
    @POST("webapi/Login/LineVerifyCode")
    suspend fun lineVerifyCode(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Int,
        @Field("hash") hash: String,
        @Field("type") type: String,
        @Field("category") category: String,
        @Field("project") project: String,
        @Field("versionName") versionName: String,
        @Field("isEnableAllNotify") isEnableAllNotify: Boolean,
        @Field("refereeId") refereeId: String?,
        @Field("refereeType") refereeType: String?,
        @Field("refereeName") refereeName: String?,
        @Field("refereeCode") refereeCode: String?,
    ): Response<LoginLineConfirmCodeResult>

    /** Changes the logged-in member's cell phone (after its code was checked). */
    @FormUrlEncoded
    @POST("webapi/Login/UpdateCellphone")
    suspend fun updateCellphone(@Field("aliasCode") aliasCode: String, @Field("cellPhone") cellPhone: String): Response<LoginReturnCode>

    /** Ends the express login with its one-time token; the answer sets the AUTH cookie of a new session. */
    @FormUrlEncoded
    @POST("webapi/Login/FinishExpressLogin")
    suspend fun finishExpressLogin(
        @Field("oneTimeToken") oneTimeToken: String,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Long,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("recaptchaToken") recaptchaToken: String,
        @Field("uniloginId") uniloginId: String?,
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Long,
        @Field("recaptchaAction") recaptchaAction: String,
        @Field("verifyCodeType") verifyCodeType: String,
    ): Response<FinishExpressMemberLoginResponse>

    /** Registers the verified phone as a new member with [password]; API3081 opens its session (AUTH cookie). */
    @FormUrlEncoded
    @POST("webapi/Login/Register")
    suspend fun register(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("password") password: String,
        @Field("shopId") shopId: Int,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("isAllNotifyAgree") isAllNotifyAgree: Boolean,
        @Field("isEnableAppPush") isEnableAppPush: Boolean?,
        @Field("isEnableEmail") isEnableEmail: Boolean?,
        @Field("isEnableSms") isEnableSms: Boolean?,
        @Field("refereeId") refereeId: String?,
        @Field("locationId") locationId: String?,
        @Field("refereeCode") refereeCode: String?,
        @Field("sourceType") sourceType: String?,
    ): Response<LoginReturnCode>

    /** Sets a new password for the verified phone's member; API3161 opens its session. */
    @FormUrlEncoded
    @POST("webapi/Login/ResetPassword")
    suspend fun resetPassword(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("password") password: String,
        @Field("shopId") shopId: Int,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("refereeId") refereeId: String?,
        @Field("locationId") locationId: String?,
        @Field("refereeCode") refereeCode: String?,
        @Field("sourceType") sourceType: String?,
    ): Response<LoginReturnCode>

    /** Sets the password of a member without one (bound phone, OTP registration, or [verifyType] ResetPassword); API3081 on success. */
    @FormUrlEncoded
    @POST("webapi/Login/SetPassword")
    suspend fun setPassword(
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Int,
        @Field("cellPhone") cellPhone: String,
        @Field("password") password: String,
        @Field("shopId") shopId: Int,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("isAllNotifyAgree") isAllNotifyAgree: Boolean,
        @Field("isEnableAppPush") isEnableAppPush: Boolean?,
        @Field("isEnableEmail") isEnableEmail: Boolean?,
        @Field("isEnableSms") isEnableSms: Boolean?,
        @Field("refereeId") refereeId: String?,
        @Field("locationId") locationId: String?,
        @Field("refereeCode") refereeCode: String?,
        @Field("sourceType") sourceType: String?,
        @Field("verifyType") verifyType: String?,
    ): Response<LoginReturnCode>

    /** Finishes an express member's forced password reset with its temporary token; API3161 opens its session. */
    @FormUrlEncoded
    @POST("webapi/Login/FinishExpressMemberResetPassword")
    suspend fun finishExpressMemberResetPassword(
        @Field("tempToken") tempToken: String?,
        @Field("cellPhone") cellPhone: String,
        @Field("shopId") shopId: Long,
        @Field("password") password: String,
        @Field("deviceType") deviceType: String,
        @Field("category") category: String,
        @Field("versionName") versionName: String,
        @Field("sessionId") sessionId: String,
        @Field("countryCode") countryCode: String,
        @Field("countryProfileId") countryProfileId: Long,
    ): Response<com.torlanix.data.model.login.FinishExpressMemberResetPasswordResponse>

    /** Sets the new password of a forced reset ([token]: the one the password login gave for [mainMemberNo]); API0001 opens the member's session. */
    @FormUrlEncoded
    @POST("webapi/Login/ForceResetPassword")
    suspend fun forceResetPassword(
        @Field("shopId") shopId: Int,
        @Field("token") token: String,
        @Field("mainMemberNo") mainMemberNo: String,
        @Field("cellPhone") cellPhone: String,
        @Field("password") password: String,
    ): LoginReturnCode

    /** The shop's password rules (length bounds and the rules shown to the member). */
    @retrofit2.http.GET("webapi/Login/PasswordSetting")
    suspend fun getPasswordSetting(@retrofit2.http.Query("shopId") shopId: Int): com.torlanix.data.model.login.PasswordSettingRoot

    /** The fields (names) the shop asks the member of the phone to confirm before a password reset (multi-factor); none: no check. */
    @retrofit2.http.GET("webapi/Login/ResetPasswordMultiFactorAuth")
    suspend fun getResetPasswordMultiFactorAuthFields(
        @retrofit2.http.Query("shopId") shopId: Int,
        @retrofit2.http.Query("cellPhone") cellPhone: String,
    ): com.torlanix.data.model.login.MultiFactorAuthFieldsRoot

    /** Checks the confirmed fields ([fields]: name to value) against the member of the phone; API0001 lets the reset go on. */
    @FormUrlEncoded
    @POST("webapi/Login/VerifyResetPasswordMultiFactorAuth")
    suspend fun verifyResetPasswordMultiFactorAuth(
        @Field("shopId") shopId: Int,
        @Field("cellPhone") cellPhone: String,
        @retrofit2.http.FieldMap fields: Map<String, String>,
    ): LoginReturnCode
}

class LoginApiClient {
    companion object : LoginApiService by NyRetrofit.create()
}
