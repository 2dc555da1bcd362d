package com.torlanix.base.screenshotdetect

import android.view.View
import android.view.ViewGroup

/** The alert overlay in the page's layout: shown on a screenshot, dismissed by a tap or on leaving. */
class ScreenshotDetectionAlert(private val layout: ViewGroup) : ScreenshotDetectionAlertBehavior {
    init {
        layout.setOnClickListener { dismiss() }
    }

    override fun show() {
        layout.visibility = View.VISIBLE
        layout.bringToFront()
    }

    override fun isShowing(): Boolean = layout.visibility == View.VISIBLE

    override fun dismiss() {
        layout.visibility = View.GONE
    }
}
