package com.torlanix.base.utils

import android.os.SystemClock
import android.view.View

/** A click listener that counts taps within [intervalMs] of the last counted one as the same tap. */
abstract class OnDebouncedClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onDebouncedClick(v: View)

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < intervalMs) return
        lastClick = now
        onDebouncedClick(v)
    }
}
