package com.torlanix.base.screensecure

import android.app.Activity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torlanix.security.OverlayDetectedHost

/**
 * Secures the window (no screenshots or recording) while the resumed fragment is a
 * [ScreenSecureHost] showing one of the shop's own pages, and has an [OverlayDetectedHost] check touches for
 * overlays on those pages only; checked when a fragment resumes and whenever the window regains focus.
 */
class FragmentScreenSecurity : FragmentManager.FragmentLifecycleCallbacks() {
    private var current: ScreenSecureHost? = null

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        (f as? ScreenSecureHost)?.let { current = it }
        f.activity?.let { apply(it) }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        if (current === f) current = null
    }

    fun onWindowFocusChanged(hasFocus: Boolean, activity: Activity) {
        if (hasFocus) apply(activity)
    }

    private fun apply(activity: Activity) {
        val secure = current?.isInAppUrl() == true
        if (secure) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        (activity as? OverlayDetectedHost)?.setOverlayDetectEnabled(secure)
    }
}
