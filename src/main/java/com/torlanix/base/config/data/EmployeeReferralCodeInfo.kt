package com.torlanix.base.config.data

import android.content.Context

/** An employee referral code the app was opened with (its ref id and type), until it is bound. */
class EmployeeReferralCodeInfo(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.employee.referral", Context.MODE_PRIVATE)

    fun getRefId(): Int? = prefs.getInt("refId", 0).takeIf { it > 0 }

    fun getRefType(): String = prefs.getString("refType", "") ?: ""

    fun hasReferralCode(): Boolean = getRefId() != null

    fun clear() = prefs.edit().clear().apply()
}
