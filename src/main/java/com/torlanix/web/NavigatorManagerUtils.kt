package com.torlanix.web

import android.app.Activity
import com.torlanix.utils.ActivityNavUtils

/** Opens one of the shop's own links (web or app scheme) inside the app. */
object NavigatorManagerUtils {
    @JvmStatic
    fun navigate(activity: Activity?, link: String?) = ActivityNavUtils.navigateToUrl(activity, link)
}
