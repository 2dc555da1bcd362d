package com.torlanix.core.shared.preferences

import android.content.Context
import android.content.SharedPreferences

/** The app's plain preferences (one file), with names for the values read in several places. */
class TorlaNixSharedPrefs(context: Context) :
    SharedPreferences by context.getSharedPreferences("com.torlanix.prefs", Context.MODE_PRIVATE) {

    /** The install referrer (CPDL) is read at most once per install. */
    var isCpdlChecked: Boolean
        get() = getBoolean("com.torlanix.cpdl.checked", false)
        set(value) = edit().putBoolean("com.torlanix.cpdl.checked", value).apply()

    /** The step log of the last install-referrer run, for the debug screen. */
    fun saveReferrerMessage(message: String) {
        edit().putString("com.torlanix.cpdl.referrer.message", message).apply()
    }
}
