/*
 * Sends the verification-code requests for one phone-number login session. Confirm methods cover
 * third-party, Facebook, LINE, normal and express flows, and other methods resend the code by SMS
 * or voice, finish express login, update a cellphone and load VIP member data. The phone, shop,
 * country and flow settings are fixed in the constructor, and each method passes them to
 * LoginApiClient along with its own arguments. Calls that need recaptcha fetch a new token just
 * before their request. Most methods return the response body, which may be null.
 */
package com.torlanix.module.login.checksum

import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.config.data.Modules
import com.torlanix.data.model.login.ExpressVerifyResponse
import com.torlanix.data.model.login.FinishExpressMemberLoginResponse
import com.torlanix.data.model.login.LoginLineConfirmCodeResult
import com.torlanix.data.model.login.LoginReturnCode
import com.torlanix.retrofit.unwrapResponse
import com.torlanix.sidebar.helper.MemberHelper

/**
 * The constructor values stay the same for the session and are reused by every request. verifyType
 * sets the project for the normal and express confirm calls, and resendVerifyType sets it for both
 * resend methods. useExpressResend chooses between the standard and the express endpoints for SMS
 * and voice resends.
 */
class LoginChecksumRepository(
    val shopId: Int,
    val mVersionName: String,
    val countryCode: String,
    val countryProfileId: Int,
    val cellPhone: String,
    val aliasCode: String,
    val isEnableOTPPasswordSetup: Boolean,
    val useExpressResend: Boolean,
    val thirdPartyToken: String,
    val verifyType: LoginChecksumVerifyType,
    val resendVerifyType: LoginChecksumVerifyType,
    val smsType: String,
    private val recaptchaClient: NyRecaptchaClient,
    private val memberHelper: MemberHelper,
) {

    /**
     * Sends the code together with the stored thirdPartyToken. When refereeInfo is null, all four
     * referee fields go out as null. isOptIn becomes the app-push flag, and the safe call means a
     * null client result gives a null return.
     */
    suspend fun confirmThirdPartyVerifyCode(
        code: String,
        refereeInfo: RefereeInfo?,
        isOptIn: Boolean,
    ): LoginReturnCode? {
        return LoginApiClient.thirdPartyVerifyCode(
            countryCode = countryCode,
            countryProfileId = countryProfileId,
            cellPhone = cellPhone,
            shopId = shopId,
            thirdPartyToken = thirdPartyToken,
            verifyCode = code,
            type = "AndroidApp",
            category = "Mobile",
            versionName = mVersionName,
            isEnableAppPush = isOptIn,
            refereeId = refereeInfo?.id,
            refereeType = refereeInfo?.type,
            refereeName = refereeInfo?.name,
            refereeCode = refereeInfo?.code,
        )?.body()
    }

    /**
     * Unlike the third-party flow, the token arrives per call and the stored thirdPartyToken is
     * ignored. The code is sent as hash. The three nullable channel flags are passed through
     * unchanged, separately from the overall isAllNotifyAgree flag.
     */
    suspend fun confirmFacebookVerifyCode(
        code: String,
        token: String,
        refereeInfo: RefereeInfo?,
        isAllNotifyAgree: Boolean,
        isEnableAppPush: Boolean?,
        isEnableEmail: Boolean?,
        isEnableSms: Boolean?,
    ): LoginReturnCode? {
        return LoginApiClient.facebookVerifyCode(
            countryCode = countryCode,
            countryProfileId = countryProfileId,
            cellPhone = cellPhone,
            shopId = shopId,
            hash = code,
            thirdPartyToken = token,
            type = "AndroidApp",
            category = "Mobile",
            versionName = mVersionName,
            isEnableAllNotify = isAllNotifyAgree,
            isEnableAppPush = isEnableAppPush,
            isEnableEmail = isEnableEmail,
            isEnableSMS = isEnableSms,
            refereeId = refereeInfo?.id,
            refereeType = refereeInfo?.type,
            refereeName = refereeInfo?.name,
            refereeCode = refereeInfo?.code,
        ).body()
    }

    /**
     * Returns a LoginLineConfirmCodeResult through unwrapResponse instead of body(). Here isOptIn
     * becomes the all-notify flag rather than app push, and the project is always AppLineLogin
     * regardless of verifyType.
     */
    suspend fun confirmLineVerifyCode(
        code: String,
        refereeInfo: RefereeInfo?,
        isOptIn: Boolean,
    ): LoginLineConfirmCodeResult? {
        return LoginApiClient.lineVerifyCode(
            countryCode = countryCode,
            countryProfileId = countryProfileId,
            cellPhone = cellPhone,
            shopId = shopId,
            hash = code,
            type = "AndroidApp",
            category = "Mobile",
            project = "AppLineLogin",
            versionName = mVersionName,
            isEnableAllNotify = isOptIn,
            refereeId = refereeInfo?.id,
            refereeType = refereeInfo?.type,
            refereeName = refereeInfo?.name,
            refereeCode = refereeInfo?.code,
        ).unwrapResponse()
    }

    /**
     * Gets the recaptcha token before building the request, so the token belongs to this single
     * confirm attempt. The project comes from verifyType, so a confirm and a resend in the same
     * session can use different projects.
     */
    suspend fun confirmNormalVerifyCode(code: String): LoginReturnCode? {
        val retRecaptchaToken = recaptchaClient.getToken()

        return LoginApiClient.normalVerifyCode(
            countryCode = countryCode,
            countryProfileId = countryProfileId,
            cellPhone = cellPhone,
            shopId = shopId,
            verifyCode = code,
            type = "AndroidApp",
            category = "Mobile",
            project = verifyType.value,
            recaptchaToken = retRecaptchaToken,
        )?.body()
    }

    /**
     * shopId and countryProfileId are widened to Long for this endpoint. smsType is sent as the
     * constant OTP and does not use the smsType field, and agreementVersion is always empty.
     */
    suspend fun confirmExpressVerifyCode(code: String): ExpressVerifyResponse? {
        val nyRecaptchaToken = recaptchaClient.getToken()
        return LoginApiClient.expressVerifyCode(
            cellPhone = cellPhone,
            shopId = shopId.toLong(),
            otp = code,
            type = "AndroidApp",
            category = "Mobile",
            project = verifyType.value,
            recaptchaToken = nyRecaptchaToken,
            countryCode = countryCode,
            countryProfileId = countryProfileId.toLong(),
            recaptchaAction = "EnterpriseScoreBased",
            agreementVersion = "",
            smsType = "OTP",
        ).body()
    }

    /**
     * In both branches the recaptcha token is fetched first and smsType comes from the
     * constructor. memberType is used only on the standard path; the express request always sends
     * OTP as its code type instead.
     */
    suspend fun resendVerifyCode(memberType: String): LoginReturnCode? {
        return if (!useExpressResend) {
            val nyRecaptchaToken = recaptchaClient.getToken()
            LoginApiClient.resendVerifyCode(
                countryCode = countryCode,
                countryProfileId = countryProfileId,
                cellPhone = cellPhone,
                shopId = shopId,
                type = memberType,
                project = resendVerifyType.value,
                deviceType = "AndroidApp",
                category = "Mobile",
                recaptchaToken = nyRecaptchaToken,
                smsType = smsType
            ).body()
        } else {
            val nyRecaptchaToken = recaptchaClient.getToken()
            LoginApiClient.resendExpressVerifyCode(
                countryCode = countryCode,
                countryProfileId = countryProfileId,
                cellphone = cellPhone,
                shopId = shopId,
                project = resendVerifyType.value,
                deviceType = "AndroidApp",
                category = "Mobile",
                recaptchaToken = nyRecaptchaToken,
                verifyCodeType = "OTP",
                smsType = smsType
            ).body()
        }
    }

    /**
     * This method checks useExpressResend the opposite way round from resendVerifyCode, and
     * neither branch fetches a recaptcha token. loginType only reaches the standard voice
     * endpoint.
     */
    suspend fun resendVerifyCodeUseVoice(loginType: String): LoginReturnCode? {
        return if (useExpressResend) {
            LoginApiClient.expressResendVoice(
                countryCode = countryCode,
                countryProfileId = countryProfileId,
                cellphone = cellPhone,
                shopId = shopId,
                project = resendVerifyType.value,
                verifyCodeType = "OTP"
            ).body()
        } else {
            LoginApiClient.resendVoice(
                countryCode = countryCode,
                countryProfileId = countryProfileId,
                cellphone = cellPhone,
                shopId = shopId,
                type = loginType,
                project = resendVerifyType.value
            ).body()
        }
    }

    /**
     * The parameters hide the class properties with the same names, so the stored aliasCode and
     * cellPhone are not used here.
     */
    suspend fun updateMemberCellphone(aliasCode: String, cellPhone: String): LoginReturnCode? {
        return LoginApiClient.updateCellphone(aliasCode, cellPhone).body()
    }

    /**
     * The result is stored as a side effect in memberHelper rather than returned. The request
     * includes whether the LocationMember module is enabled. If the body is null, memberHelper
     * keeps whatever it held before.
     */
    suspend fun getMemberInfo() {
        val vipData = WebApiClient.getVipMemberData(
            shopId,
            NyConfigV2.getModule(Modules.LocationMember).isEnabled,
        ).body()
        vipData?.let {
            memberHelper.setVipMemberData(it)
        }
    }

    /**
     * A null accessToken returns null straight away, with no recaptcha token and no network call.
     * unloginId may be null and is sent as uniloginId, while the shop and profile ids are widened
     * to Long as in the express confirm call.
     */
    suspend fun finishExpressMemberLogin(accessToken: String?, unloginId: String?): FinishExpressMemberLoginResponse? {
        return if (accessToken != null) {
            val recaptchaToken = recaptchaClient.getToken()
            LoginApiClient.finishExpressLogin(
                oneTimeToken = accessToken,
                cellPhone = cellPhone,
                shopId = shopId.toLong(),
                deviceType = "AndroidApp",
                category = "Mobile",
                versionName = mVersionName,
                recaptchaToken = recaptchaToken,
                uniloginId = unloginId,
                countryCode = countryCode,
                countryProfileId = countryProfileId.toLong(),
                recaptchaAction = "EnterpriseScoreBased",
                verifyCodeType = "OTP"
            ).body()
        } else {
            null
        }
    }
}
