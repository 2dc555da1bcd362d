package com.torlanix.sidebar.helper

import android.content.Context

/**
 * The logged-in member's profile as the member zone saves it: name, whether the member belongs to
 * this shop's stores (location VIP) and the profile fields still required.
 */
class MemberHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.member.profile", Context.MODE_PRIVATE)

    /** Keeps the member's VIP data as the shop sent it (JSON), e.g. after a phone verification. */
    fun setVipMemberData(data: com.torlanix.data.model.memberzone.VipMemberDataRoot) =
        prefs.edit().putString("vipMemberData", com.google.gson.Gson().toJson(data)).apply()

    /** The logged-in member's code (MemberStorage keeps it from the login answer). */
    fun getMemberCode(): String = com.torlanix.core.global.config.member.MemberStorage.getMemberCode()

    fun isLocationVip(): Boolean = prefs.getBoolean("isLocationVip", false)

    fun getFirstName(): String = prefs.getString("firstName", "") ?: ""

    fun getLastName(): String = prefs.getString("lastName", "") ?: ""

    fun getEmail(): String = prefs.getString("email", "") ?: ""

    fun getPhone(): String = prefs.getString("cellPhone", "") ?: ""

    /** The member's full name, empty when unknown. */
    fun getName(): String = "${getFirstName()} ${getLastName()}".trim()

    fun getRequiredFields(): Set<String> = prefs.getStringSet("requiredFields", emptySet()) ?: emptySet()

    /** The member closed the member zone's LINE binding hint; it stays closed. */
    fun setLineBindingHintClosed() = prefs.edit().putBoolean("lineBindingHintClosed", true).apply()

    fun isLineBindingHintClosed(): Boolean = prefs.getBoolean("lineBindingHintClosed", false)
}
