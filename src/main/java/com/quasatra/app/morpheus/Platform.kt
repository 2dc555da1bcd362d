package com.quasatra.app.morpheus

import android.content.Context
import android.content.pm.ApplicationInfo

/** What the engine knows of the platform it runs on. */
class Platform(val isDebugBuild: Boolean)

private var platform = Platform(isDebugBuild = false)

/** Called when the QuasaTraApp is created: a debug build is one whose manifest is debuggable. */
internal fun initPlatform(context: Context) {
    platform = Platform(isDebugBuild = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
}

fun getPlatform(): Platform = platform
