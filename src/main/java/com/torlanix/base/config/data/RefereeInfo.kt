package com.torlanix.base.config.data

import android.content.Context

/** The referee (referral) code the app was opened with, sent along with the login. */
class RefereeInfo(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.referee", Context.MODE_PRIVATE)

    /** This referee when a referral code is set, else null. */
    fun getRefereeInfo(): RefereeInfo? = takeIf { code != null }

    fun getRefereeCode(): String = prefs.getString("refereeCode", "") ?: ""

    /** The referee sent with a phone verification: its id, type, name and code (null when not set). */
    val id: String? get() = prefs.getString("refereeId", null)
    val type: String? get() = prefs.getString("refereeType", null)
    val name: String? get() = prefs.getString("refereeName", null)
    val code: String? get() = getRefereeCode().ifEmpty { null }

    /** The referee's id, store location and source, sent with a registration or a password set. */
    fun getRefereeId(): String? = id
    fun hasReferee(): Boolean = code != null
    fun getLocationId(): String? = prefs.getString("refereeLocationId", null)
    fun getSourceType(): String? = type
}
