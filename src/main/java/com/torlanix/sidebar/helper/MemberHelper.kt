package com.torlanix.sidebar.helper

import android.content.Context

/**
 * The logged-in member's profile as the member zone saves it: name, whether the member belongs to
 * this shop's stores (location VIP) and the profile fields still required.
 */
class MemberHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.member.profile", Context.MODE_PRIVATE)

    fun isLocationVip(): Boolean = prefs.getBoolean("isLocationVip", false)

    fun getFirstName(): String = prefs.getString("firstName", "") ?: ""

    fun getLastName(): String = prefs.getString("lastName", "") ?: ""

    fun getRequiredFields(): Set<String> = prefs.getStringSet("requiredFields", emptySet()) ?: emptySet()
}
