package com.torlanix.core.thirdparty.insider

/** Whether the shop uses Insider tracking. */
object InsiderService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false

    /** Tells Insider a screen stopped (only when Insider is on). */
    @JvmStatic
    fun trackActivityStop(activity: android.app.Activity) {
        if (!isEnabled()) return
    }
}
