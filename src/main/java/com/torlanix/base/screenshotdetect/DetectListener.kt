/*
 * Called when a screenshot is detected, and a lambda can implement it.
 */
package com.torlanix.base.screenshotdetect

fun interface DetectListener {
    fun onDetected()
}
