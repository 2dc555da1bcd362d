package com.torlanix.base.utils.countdown

import android.os.Handler
import android.os.Looper

/**
 * One ticking clock shared by the views of a list: each registered listener is told the time
 * every second while any is registered.
 */
class CountdownManager {
    private val listeners = LinkedHashSet<(Long) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            listeners.toList().forEach { it(now) }
            if (listeners.isNotEmpty()) handler.postDelayed(this, 1000L)
        }
    }

    fun register(listener: (Long) -> Unit) {
        if (listeners.add(listener) && listeners.size == 1) handler.post(tick)
    }

    fun unregister(listener: (Long) -> Unit) {
        listeners.remove(listener)
        if (listeners.isEmpty()) handler.removeCallbacks(tick)
    }
}
