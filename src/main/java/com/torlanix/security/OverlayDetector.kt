package com.torlanix.security

import android.app.Activity
import android.view.MotionEvent
import android.widget.Toast
import com.torlanix.R

/**
 * Watches a screen's touches: a touch that went through another app's overlay (the window
 * was obscured) warns the member once per screen. It only observes; touches are delivered as usual.
 * On from the start; [setEnabled] turns it off and on.
 */
class OverlayDetector(private val activity: Activity) {
    private var enabled = true
    private var warned = false

    fun setEnabled(isEnable: Boolean) {
        enabled = isEnable
    }

    fun checkTouchEvent(ev: MotionEvent?) {
        ev ?: return
        val obscured = ev.flags and (MotionEvent.FLAG_WINDOW_IS_OBSCURED or MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0
        if (enabled && obscured && !warned) {
            warned = true
            Toast.makeText(activity, R.string.overlay_detected_warning, Toast.LENGTH_LONG).show()
        }
    }
}
