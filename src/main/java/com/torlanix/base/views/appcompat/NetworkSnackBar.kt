package com.torlanix.base.views.appcompat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.torlanix.module.base.R

/** The "no network" bar at the bottom of an activity, shown until dismissed. */
class NetworkSnackBar {
    private var snackbar: Snackbar? = null

    /** Nothing when the context is not an activity's or the bar is already up. */
    fun show(context: Context) {
        if (snackbar?.isShownOrQueued == true) return
        val activity = findActivity(context) ?: return
        snackbar = Snackbar.make(ActivityCompat.requireViewById<View>(activity, android.R.id.content), R.string.network_unavailable, Snackbar.LENGTH_INDEFINITE)
            .setBackgroundTint(ContextCompat.getColor(activity, R.color.snack_bar_background))
            .setTextColor(ContextCompat.getColor(activity, R.color.cms_color_white))
            .apply { show() }
    }

    fun dismiss() {
        snackbar?.dismiss()
        snackbar = null
    }

    private fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
