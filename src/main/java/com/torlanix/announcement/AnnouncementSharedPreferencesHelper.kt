package com.torlanix.announcement

import android.content.Context

/** The ids of the announcements and force-logout entries already shown on this device. */
class AnnouncementSharedPreferencesHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.announcement", Context.MODE_PRIVATE)

    fun isShown(id: Long): Boolean = prefs.getBoolean(id.toString(), false)

    fun setShown(id: Long) {
        prefs.edit().putBoolean(id.toString(), true).apply()
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
