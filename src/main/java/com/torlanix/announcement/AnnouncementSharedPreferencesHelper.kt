package com.torlanix.announcement

import android.content.Context

/**
 * The ids of the announcements (or, in the file [name]d for them, the force-logout entries) already
 * shown on this device.
 */
class AnnouncementSharedPreferencesHelper(context: Context, name: String = "com.torlanix.announcement") {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun isShown(id: Long): Boolean = prefs.getBoolean(id.toString(), false)

    fun setShown(id: Long) {
        prefs.edit().putBoolean(id.toString(), true).apply()
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
