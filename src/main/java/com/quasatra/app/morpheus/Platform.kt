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

/** The engine's user agent: platform, OS version and the host app's version. */
fun getUserAgent(ecAppVersion: String): String = "Android/${android.os.Build.VERSION.RELEASE} ECApp/$ecAppVersion"

/** Scope of the engine's own work (state machines, data store listeners), for the whole process. */
val appScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)
