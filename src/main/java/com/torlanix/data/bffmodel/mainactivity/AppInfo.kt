package com.torlanix.data.bffmodel.mainactivity

/** Where the app is updated: the store package, or the shop's own APK download when enabled. */
data class AppInfo(
    val androidPackageName: String,
    val isEnableAppUpdateOfAndroidNonGoogle: Boolean,
)
