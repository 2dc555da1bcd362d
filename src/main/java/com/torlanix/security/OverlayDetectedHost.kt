package com.torlanix.security

/** A screen that checks its touches for overlays drawn by other apps (tap-jacking). */
interface OverlayDetectedHost {
    fun setOverlayDetectEnabled(isEnable: Boolean)
}
