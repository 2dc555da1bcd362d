package com.torlanix.utils

import android.app.Activity
import android.view.View

object Utils {
    /** Whether the last activity that set it lays out right to left. */
    @JvmStatic
    var isActivityRtl: Boolean = false
        private set

    @JvmStatic
    fun setIsActivityRtl(activity: Activity) {
        isActivityRtl = activity.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }
}
