package com.torlanix

import android.content.Context
import android.widget.Toast

/** Exit needs a second back press within two seconds of the first; the first shows a hint. */
class BackPressHelper {
    private var lastPressTime = 0L

    fun checkExit(context: Context, onExit: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - lastPressTime <= 2000L) {
            onExit()
        } else {
            lastPressTime = now
            Toast.makeText(context, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }
}
