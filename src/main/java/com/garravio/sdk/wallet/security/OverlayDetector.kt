package com.garravio.sdk.wallet.security

import android.app.Activity
import android.view.MotionEvent
import android.widget.Toast
import com.torlanix.R

/** Tap-jacking guard: a touch that went through another app's window over the wallet is reported. */
class OverlayDetector(private val activity: Activity) {
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** True when [ev] came through an overlay; the member is warned. */
    fun onTouchEvent(ev: MotionEvent?): Boolean {
        val obscured = enabled && ev != null && ev.action == MotionEvent.ACTION_DOWN &&
            (ev.flags and (MotionEvent.FLAG_WINDOW_IS_OBSCURED or MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED)) != 0
        if (obscured) Toast.makeText(activity, R.string.wallet_overlay_detected, Toast.LENGTH_LONG).show()
        return obscured
    }
}
