package com.torlanix.web.nywebview.jsireceiver.appinfo

import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver

/** The page asks for the app version: answered with the version, the Android API level and [userAgent]. */
class GetAppVersion(private val userAgent: String) : GsonJsiReceiver<JsonObject>("getAppVersion", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String =
        Gson().toJson(AppVersionInfo(NyConfigV2.getAppVersionName(), Build.VERSION.SDK_INT.toString(), userAgent))
}
