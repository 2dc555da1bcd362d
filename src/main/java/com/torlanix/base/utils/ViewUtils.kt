package com.torlanix.base.utils

import android.os.SystemClock
import android.view.View

object ViewUtils {
    /** Sets a click listener that ignores clicks coming within [intervalMillis] of the last one taken. */
    @JvmStatic
    fun setOnClickListener(view: View, intervalMillis: Long, onClick: (View) -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= intervalMillis) {
                lastClick = now
                onClick(it)
            }
        }
    }
}
