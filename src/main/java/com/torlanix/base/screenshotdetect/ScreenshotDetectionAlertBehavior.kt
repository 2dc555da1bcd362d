package com.torlanix.base.screenshotdetect

/** The alert shown over a sensitive page after a screenshot. */
interface ScreenshotDetectionAlertBehavior {
    fun show()
    fun isShowing(): Boolean
    fun dismiss()
}
