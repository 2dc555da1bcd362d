package com.torlanix.nineyirouter

import android.content.Intent

/** Extra settings for one navigation, given in withInfo { }. */
class RouteInfo {
    internal var activityConfig: (Intent.() -> Unit)? = null

    /** Adjusts the Intent that starts an activity destination, e.g. its flags. */
    fun activity(config: Intent.() -> Unit) {
        activityConfig = config
    }
}
