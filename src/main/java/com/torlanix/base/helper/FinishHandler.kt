package com.torlanix.base.helper

/** A content fragment told that its activity is finishing. */
interface FinishHandler {
    fun onFinish()
}
