package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The image popup ad last shown, when, and how many more times it may show today. */
class PopupAdPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.popupad", Context.MODE_PRIVATE)

    /** -1 when no ad has been shown yet. */
    var adId: Int
        get() = prefs.getInt("adId", -1)
        set(value) = prefs.edit().putInt("adId", value).apply()

    /** Milliseconds since the epoch; 0 when never shown. */
    var lastShowTime: Long
        get() = prefs.getLong("lastShowTime", 0L)
        set(value) = prefs.edit().putLong("lastShowTime", value).apply()

    var remainingCount: Int
        get() = prefs.getInt("remainingCount", 0)
        set(value) = prefs.edit().putInt("remainingCount", value).apply()
}
