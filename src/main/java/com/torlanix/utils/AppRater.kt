package com.torlanix.utils

import android.content.Context

/** Counts app launches (for asking the user to rate the app in the store). */
object AppRater {
    @JvmStatic
    fun appLaunched(context: Context) {
        val prefs = context.getSharedPreferences("com.torlanix.apprater", Context.MODE_PRIVATE)
        prefs.edit().putInt("launchCount", prefs.getInt("launchCount", 0) + 1).apply()
    }
}
