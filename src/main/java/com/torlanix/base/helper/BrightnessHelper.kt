package com.torlanix.base.helper

import android.app.Activity

/** Sets the screen brightness of one activity's window. */
class BrightnessHelper(private val activity: Activity) {
    /** [brightness] 0..1 (1: brightest); a negative value gives the user's setting back. */
    fun setBrightness(brightness: Float) {
        val window = activity.window
        window.attributes = window.attributes.apply { screenBrightness = brightness }
    }
}
