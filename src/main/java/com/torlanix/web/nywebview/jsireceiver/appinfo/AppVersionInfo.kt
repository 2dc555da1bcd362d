package com.torlanix.web.nywebview.jsireceiver.appinfo

/** What getAppInfo tells a page: the app version, the Android API level and the web view's user agent. */
data class AppVersionInfo(
    val appVersion: String,
    val osVersion: String,
    val userAgent: String,
)
