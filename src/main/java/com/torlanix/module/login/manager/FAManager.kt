package com.torlanix.module.login.manager

import android.os.SystemClock

/** Times a login for its analytics event: started when the sign-in succeeds, read when the login completes. */
class FAManager private constructor() {
    private var startTime = 0L

    fun resetTimer() {
        startTime = 0L
    }

    fun startTimer() {
        startTime = SystemClock.elapsedRealtime()
    }

    /** Milliseconds since [startTimer]; null when the timer was not started. */
    fun getElapsedTime(): Long? = if (startTime == 0L) null else SystemClock.elapsedRealtime() - startTime

    companion object {
        private val instance = FAManager()

        @JvmStatic
        fun getInstance(): FAManager = instance
    }
}
