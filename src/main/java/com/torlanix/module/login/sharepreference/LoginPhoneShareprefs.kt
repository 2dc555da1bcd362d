/*
 * Keeps the member's phone number, country code, login type and last login version in an encrypted
 * preferences store. Construction opens that store and, once, copies the old plain-preference
 * values into it, so every getter and setter afterwards works on the migrated data. Each write
 * uses commit, which saves synchronously before returning. Login type is stored as its int value
 * and mapped back to the enum on read, and the is* properties all compare against that mapping.
 */
package com.torlanix.module.login.sharepreference

import android.content.Context
import android.content.SharedPreferences
import com.torlanix.core.model.login.LoginType
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.core.shared.preferences.SharedPreferenceDataType
import com.torlanix.core.shared.preferences.SharedPreferenceMoveUtils
import com.torlanix.core.shared.preferences.SharedPreferenceType
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesManager
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesName

/**
 * 儲存所屬品牌會員電話號
 */
class LoginPhoneShareprefs(context: Context) {

    /**
     * Declared before init so it is assigned first, since initialisers run in declaration order
     * and the move needs this store as its destination.
     */
    private val sharedPreferences: SharedPreferences =
        NyEncryptedSharedPreferencesManager.getEncryptedSharedPreferences(
            context,
            NyEncryptedSharedPreferencesName.LoginPhone
        )

    /**
     * One-time move of these five keys from the plain TorlaNixSharedPrefs into the encrypted store.
     * hasMoved keeps it from running again on later constructions.
     */
    init {
        if (!SharedPreferenceMoveUtils.hasMoved(sharedPreferences)) {
            val typeList = listOf(
                SharedPreferenceDataType("com.torlanix.country.code", SharedPreferenceType.String),
                SharedPreferenceDataType("com.torlanix.country.alias.code", SharedPreferenceType.String),
                SharedPreferenceDataType("torlaNixCellPhone", SharedPreferenceType.String),
                SharedPreferenceDataType("com.torlanix.login.loginType", SharedPreferenceType.Int),
                SharedPreferenceDataType("com.torlanix.module.login.last.login.version", SharedPreferenceType.String)
            )

            SharedPreferenceMoveUtils.move(
                dstSharedPreferences = sharedPreferences,
                srcSharedPreferences = TorlaNixSharedPrefs(context),
                typeList = typeList
            )
        }
    }

    /**
     * A null cellPhone passed to putString removes the key, so it acts like clearCellPhone.
     */
    fun setCellPhone(cellPhone: String?) {
        sharedPreferences.edit()
            .putString("torlaNixCellPhone", cellPhone)
            .commit()
    }

    fun clearCellPhone() {
        sharedPreferences.edit()
            .remove("torlaNixCellPhone")
            .commit()
    }

    /**
     * As with setCellPhone, a null value drops the key rather than storing an empty string.
     */
    fun setCountryCode(countryCode: String?) {
        sharedPreferences.edit()
            .putString("com.torlanix.country.code", countryCode)
            .commit()
    }

    fun clearCountryCode() {
        sharedPreferences.edit()
            .remove("com.torlanix.country.code")
            .commit()
    }

    /**
     * Stores only loginType.value, so reading it back depends on getLoginType listing that value.
     */
    fun setLoginType(loginType: LoginType) {
        sharedPreferences.edit()
            .putInt("com.torlanix.login.loginType", loginType.value)
            .commit()
    }

    /**
     * An absent key and an int matching none of the seven listed types both give None; for
     * example, a stored value outside those constants reads back as None.
     */
    fun getLoginType(): LoginType {
        return if (sharedPreferences.contains("com.torlanix.login.loginType")) {
            when (sharedPreferences.getInt("com.torlanix.login.loginType", LoginType.None.value)) {
                LoginType.Torlanix.value -> LoginType.Torlanix
                LoginType.Facebook.value -> LoginType.Facebook
                LoginType.Line.value -> LoginType.Line
                LoginType.ThirdParty.value -> LoginType.ThirdParty
                LoginType.OTPRegister.value -> LoginType.OTPRegister
                LoginType.OTPLogin.value -> LoginType.OTPLogin
                LoginType.ForceSetPassword.value -> LoginType.ForceSetPassword
                else -> LoginType.None
            }
        } else {
            LoginType.None
        }
    }

    /**
     * Each is* flag re-reads the store on every access, so it reflects the latest setLoginType
     * without caching.
     */
    val isTorlanix: Boolean
        get() = getLoginType().value == LoginType.Torlanix.value

    val isFacebook: Boolean
        get() = getLoginType().value == LoginType.Facebook.value

    val isLine: Boolean
        get() = getLoginType().value == LoginType.Line.value

    val isThirdParty: Boolean
        get() = getLoginType().value == LoginType.ThirdParty.value

    val isOtpRegister: Boolean
        get() = getLoginType().value == LoginType.OTPRegister.value

    val isOtpLogin: Boolean
        get() = getLoginType().value == LoginType.OTPLogin.value

    val isForceSetPassword: Boolean
        get() = getLoginType().value == LoginType.ForceSetPassword.value

    /**
     * Reads fall back to "0" when the key is missing, null or throws, and every lowercase v is
     * stripped, so a stored v1.2.3 reads back as 1.2.3.
     */
    var lastLoginVersion: String
        get() = try {
            (sharedPreferences.getString("com.torlanix.module.login.last.login.version", "0") ?: "0").replace("v", "")
        } catch (e: Exception) {
            "0"
        }
        set(lastLoginVersion) {
            // The setter stores the string as given; stripping happens only on each read.
            sharedPreferences.edit()
                .putString("com.torlanix.module.login.last.login.version", lastLoginVersion)
                .commit()
        }
}
