package com.torlanix.core.global.config.member

import android.content.Context
import com.torlanix.TorlaNixApp

/** The logged-in member's id and member code, as the login and check-login answers give them. */
object MemberStorage {
    private const val PREFS = "com.torlanix.member"

    private val prefs get() = TorlaNixApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getMemberId(): String = prefs.getString("memberId", "") ?: ""

    @JvmStatic
    fun getMemberCode(): String = prefs.getString("memberCode", "") ?: ""

    @JvmStatic
    fun save(memberId: String?, memberCode: String?) {
        prefs.edit().putString("memberId", memberId).putString("memberCode", memberCode).apply()
    }
}
