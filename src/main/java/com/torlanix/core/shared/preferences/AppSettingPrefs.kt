package com.torlanix.core.shared.preferences

import android.content.Context

/** Shop settings the app keeps between launches (the search settings the server last sent). */
class AppSettingPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("com.torlanix.AppSettingPrefs", Context.MODE_PRIVATE)

    /** What the shop calls a part number ("item no.", "model"...), shown in "search by ..." rows. */
    fun getPartNumberLabel(): String = prefs.getString(PART_NUMBER_LABEL, "part number") ?: "part number"

    fun setPartNumberLabel(label: String) = prefs.edit().putString(PART_NUMBER_LABEL, label).apply()

    /** Whether the shop lets members search by part number. */
    fun isPartNumberSearchEnabled(): Boolean = prefs.getBoolean(PART_NUMBER_ENABLED, false)

    fun setPartNumberSearchEnabled(enabled: Boolean) = prefs.edit().putBoolean(PART_NUMBER_ENABLED, enabled).apply()

    private companion object {
        const val PART_NUMBER_LABEL = "partNumberLabel"
        const val PART_NUMBER_ENABLED = "isPartNumberSearchEnabled"
    }
}
