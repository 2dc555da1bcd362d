package com.torlanix.base.utils.navigator

import android.content.Context
import com.torlanix.utils.ActivityNavUtils

/** Opens a shop or app-scheme link in the screen it names (through the router), else in the web view. */
object SchemeRouter {
    @JvmStatic
    fun routeUrl(context: Context?, url: String?) = ActivityNavUtils.navigateToUrl(context, url)
}
