package com.quasatra.app.morpheus.httpclient

import android.content.Context

import java.io.File

/** Path of the file in the app's private storage that keeps the design-cloud client's cookies. */
fun Context.getLocalCookieDataStorePath(): String = File(filesDir, "quasatra_cookies.preferences_pb").absolutePath
