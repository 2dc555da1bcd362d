package com.torlanix.module.login.checksum.countdown

import android.os.Handler
import android.os.Looper

/** A countdown of [durationMillis] on the main thread, ticked once a second by the runnable it posts. */
class CountDownHandler(private val durationMillis: Long) : Handler(Looper.getMainLooper()) {
    private var remainingSeconds = durationMillis / 1000

    fun getRemainingSeconds(): Long = remainingSeconds

    fun isFinished(): Boolean = remainingSeconds <= 0

    fun tick() {
        if (remainingSeconds > 0) remainingSeconds--
    }

    fun reset() {
        remainingSeconds = durationMillis / 1000
    }
}
