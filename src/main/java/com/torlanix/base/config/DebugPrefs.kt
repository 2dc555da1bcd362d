package com.torlanix.base.config

import android.content.Context
import android.content.pm.ApplicationInfo

/** Debug-only switches: debug mode is on only in a debuggable (debug) build. */
class DebugPrefs(private val context: Context) {
    fun isDebugMode(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
