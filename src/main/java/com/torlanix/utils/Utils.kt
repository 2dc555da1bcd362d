package com.torlanix.utils

import android.app.Activity
import android.view.View

object Utils {
    /** A debug line in the log, in debuggable builds only. */
    @JvmStatic
    fun log(message: String?) {
        if (com.torlanix.core.global.config.NyConfigV2.isLogEnabled()) android.util.Log.d("ShopApp", message.orEmpty())
    }

    /** An error line in the log. */
    @JvmStatic
    fun logError(message: String?) {
        android.util.Log.e("ShopApp", message.orEmpty())
    }

    /** Whether the last activity that set it lays out right to left. */
    @JvmStatic
    var isActivityRtl: Boolean = false
        private set

    @JvmStatic
    fun setIsActivityRtl(activity: Activity) {
        isActivityRtl = activity.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /** A plain alert with an OK button; nothing when there is no activity. */
    @JvmStatic
    fun showAlertDialog(activity: Activity?, title: String?, message: String?, cancelable: Boolean) {
        activity ?: return
        androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).show()
    }

    /** [date] in the SimpleDateFormat [pattern]. */
    @JvmStatic
    fun formatDate(date: java.util.Date, pattern: String): String =
        java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(date)
}
