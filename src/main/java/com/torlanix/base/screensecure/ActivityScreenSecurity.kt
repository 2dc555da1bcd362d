package com.torlanix.base.screensecure

import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Secures the activity's window (no screenshots or recording) while its [ScreenSecureHost] shows one
 * of the shop's own pages; checked when the activity resumes and whenever the window regains focus.
 */
class ActivityScreenSecurity(private val activity: Activity) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        (activity as? ScreenSecureHost)?.let { apply(it) }
    }

    fun onWindowFocusChanged(isOnFocus: Boolean, screenSecureHost: ScreenSecureHost) {
        if (isOnFocus) apply(screenSecureHost)
    }

    private fun apply(host: ScreenSecureHost) {
        if (host.isInAppUrl()) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
