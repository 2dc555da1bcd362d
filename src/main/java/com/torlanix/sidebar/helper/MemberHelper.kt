package com.torlanix.sidebar.helper

import android.content.Context
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesManager
import com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesName

/**
 * The logged-in member's profile from the member's VIP data (setVipMemberData, at login): name,
 * whether the member belongs to this shop's stores (location VIP) and the profile fields still required.
 */
class MemberHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.member.profile", Context.MODE_PRIVATE)

    /** The VIP data holds the member's phone and email: kept encrypted, as LoginPhoneShareprefs keeps the login phone. */
    private val vipPrefs by lazy { NyEncryptedSharedPreferencesManager.getEncryptedSharedPreferences(context, NyEncryptedSharedPreferencesName.MemberProfile) }

    /** Keeps the member's VIP data as the shop sent it (JSON), at login (AfterLoginHelper) or after a phone verification. */
    fun setVipMemberData(data: com.torlanix.data.model.memberzone.VipMemberDataRoot) =
        vipPrefs.edit().putString("vipMemberData", com.google.gson.Gson().toJson(data)).apply()

    /** Forgets the kept VIP data, at logout (LoginManager.logout). */
    fun clearVipMemberData() = vipPrefs.edit().remove("vipMemberData").apply()

    /** The logged-in member's code (MemberStorage keeps it from the login answer). */
    fun getMemberCode(): String = com.torlanix.core.global.config.member.MemberStorage.getMemberCode()

    /** The VIP data setVipMemberData kept; null before the first one. */
    private val vipMemberData: com.torlanix.data.model.memberzone.VipMemberData?
        get() = vipPrefs.getString("vipMemberData", null)
            ?.let { com.google.gson.Gson().fromJson(it, com.torlanix.data.model.memberzone.VipMemberDataRoot::class.java).Data }

    fun isLocationVip(): Boolean = vipMemberData?.IsLocationVip ?: false

    fun getFirstName(): String = vipMemberData?.FirstName.orEmpty()

    fun getLastName(): String = vipMemberData?.LastName.orEmpty()

    fun getEmail(): String = vipMemberData?.Email.orEmpty()

    fun getPhone(): String = vipMemberData?.CellPhone.orEmpty()

    /** The member's full name, empty when unknown. */
    fun getName(): String = "${getFirstName()} ${getLastName()}".trim()

    fun getRequiredFields(): Set<String> = vipMemberData?.RequiredFields.orEmpty().toSet()

    /** The member closed the member zone's LINE binding hint; it stays closed. */
    fun setLineBindingHintClosed() = prefs.edit().putBoolean("lineBindingHintClosed", true).apply()

    fun isLineBindingHintClosed(): Boolean = prefs.getBoolean("lineBindingHintClosed", false)
}
